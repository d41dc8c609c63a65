package com.zaltatro.dalvatec.record.entity;

/**
 * @说明: Adapter项的内容
 */
public class AdapterItemEntity {
      /**
       * Shown as the row's label.
       */
      public String text; // 文字描述
      public boolean selected; // 选中
      public String imageUrl; // 图片地址
      public int imageResId; // 图片资源
      /**
       * Untyped payload for anything the other fields do not carry; readers must cast it
       * themselves.
       */
      public Object object;
}
