/*
 * Empty abstract base type with no members, for model classes to extend.
 */
package com.eldero.android.product;

public abstract class BaseModel {
}
