package com.zenrira.dddh.pullswipelistview.swipemenulistview;

public abstract interface SwipeMenuCreator
{
  public abstract void create(SwipeMenu menu);
}
