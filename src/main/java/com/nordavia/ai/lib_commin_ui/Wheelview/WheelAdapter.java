package com.nordavia.ai.lib_commin_ui.Wheelview;

/**
 * 适配器滚轮接口
 */
public interface WheelAdapter {

  /**
   * 返回可用“项目”的总数
   *
   * @return item的数量
   */
  public int getItemsCount();

  /**
   * 返回指定索引处的条目
   *
   * @param index 条目索引
   * @return 位于所请求索引处的条目
   */
  public String getItem(int index);

  /**
   * 返回条目的最大长度
   *
   * @return 条目的最大长度
   */
  public int getMaximumLength();
  
}
