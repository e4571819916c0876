package com.dormerex.sdk.game.core;

import android.graphics.drawable.Drawable;

/**
 * 用来从资源文件中寻找资源并执行相应操作的资源查找器接口
 */

public interface ResourceFinder {
    /**
     * 根据名字查找对应的Layout资源的Id
     * @param layoutName layout资源的名字
     * @return 没有找到的话返回-1,否则返回该资源的id
     */
    public int findLayoutIdByName(String layoutName);

    /**
     * 根据资源的名字取得相应的view的id,否则返回-1
     * @param name view资源名字
     * @return 如果成功找到则返回相应的id,否则返回-1
     */
    public int findViewIdByName(String name);

    /**
     * 根据资源文件中的名字查找相应的String资源id
     * @param name String资源文件中定义的name,eg:my<br/>
     *            &lt;string name="my"&gt;...&lt;/string&gt;
     * @return 如果成功找到则返回相应的id,否则返回-1
     */
    public int findStringIdByName(String name);

    /**
     * 根据资源文件中的名字查找相应的String资源
     * @param name String资源文件中定义的name,eg:my<br/>
     *            &lt;string name="my"&gt;...&lt;/string&gt;
     * @return 如果成功找到则返回相应的字符串,否则返回null
     */
    public String getString(String name);

    /**
     * Variant of getString(String) that takes format arguments. The name is a string resource
     * name, as above.
     */
    public String getString(String name, Object... formatargs);

    /**
     * Looks up the named string resource like getString(String) but returns a CharSequence.
     */
    public CharSequence getText(String name);

    /**
     * 根据颜色资源文件中的名字查找相应的颜色资源id
     * @param name 颜色资源文件中定义的name,eg:white<br/>
     *            &lt;string name="white"&gt;...&lt;/string&gt;
     * @return 如果成功找到则返回相应的id,否则返回-1
     */
    public int findColorIdByName(String name);

    /**
     * 根据颜色资源的名字查找相应的颜色值(0xAARRGGBB)
     * @param name
     * @return 如果成功找到则返回相应的颜色值
     */
    public int getColor(String name);

    /**
     * 根据图片资源的名字查找相应的Drawable资源,否则返回null
     * @param name 图片资源的名字.
     * @return 如果成功找到则返回相应的Drawable,否则返回null
     */
    public Drawable getDrawable(String name);

    /**
     * 根据图片资源的名字查找相应的Drawable资源id
     * @param name 图片资源的名字.
     * @return 如果成功找到则返回相应的id,否则返回-1
     */
    public int findDrawableIdByName(String name);

}
