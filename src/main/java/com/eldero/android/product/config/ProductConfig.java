package com.eldero.android.product.config;

/**
 * The product configuration under the name the splash and feedback code use; the values are AppConfig's.
 */
public class ProductConfig extends AppConfig {
}
