package com.chad.library.adapter.base.entity;

/**
 * A list item that names its own view type, for {@code BaseMultiItemQuickAdapter}.
 */
public interface MultiItemEntity {
    int getItemType();
}
