/*
 * Callback that fills in the SwipeMenu handed to it by its caller.
 */
package com.zenrira.dddh.pullswipelistview.swipemenulistview;

public interface SwipeMenuCreator
{
  void create(SwipeMenu menu);
}
