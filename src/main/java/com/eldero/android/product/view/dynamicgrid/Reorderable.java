/*
 * Contract a grid adapter meets so its items can be dragged: whether a position may move, how to
 * move it, and how many columns the grid lays out.
 */
package com.eldero.android.product.view.dynamicgrid;

public interface Reorderable {
  boolean canReorder(int position);

  void moveItem(int oldPosition, int newPosition);

  int getColumnCount();
}
