/*
 * Static helpers for the dynamic grid that reorder a list in place and measure half of a view's
 * width or height.
 */
package com.eldero.android.product.view.dynamicgrid;

import android.view.View;

import java.util.List;

public class GridUtils {

  public static void moveListItem(List list, int from, int to) {
    // Removes first, then inserts, so later items shift. For example, moving from 0 to 2 in
    // [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
    list.add(to, list.remove(from));
  }

  public static float getCenterX(View view) {
    // Halves the width in integer arithmetic, so a 101-pixel-wide view gives 50.0. The result is
    // an offset from the view's own left edge, not a coordinate in its parent.
    return Math.abs((view.getRight() - view.getLeft()) / 2);
  }

  public static float getCenterY(View view) {
    return Math.abs((view.getBottom() - view.getTop()) / 2);
  }

}
