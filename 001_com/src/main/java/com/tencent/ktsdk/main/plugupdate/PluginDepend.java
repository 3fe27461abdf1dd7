package com.tencent.ktsdk.main.plugupdate;

/**
 * 插件依赖信息
 *
 */
class PluginDepend {

    /**
     * 兼容最小版本，默认-1
     */
    private int miniVersion = -1;

    /**
     * 兼容最大版本，默认-1
     */
    private int maxVersion = -1;

    /**
     * 依赖插件名
     */
    private String pluginName;

    /**
     * 依赖插件版本
     */
    private int version;

    /**
     * 设置当前版本号
     * @param version 当前版本号
     */
    public void setVersion(int version) {
        // Stored as given. Unless set, version keeps the int default of 0, while both bounds start
        // at -1.
        this.version = version;
    }

    /**
     * 获取版本好
     * @return  版本号
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * 获取该依赖插件兼容最小版本号
     * @return 最小版本号
     */
    public int getMiniVersion() {
        return miniVersion;
    }

    /**
     * 设置兼容最小版本号
     * @param miniVersion 设置兼容最小版本号
     */
    public void setMiniVersion(int miniVersion) {
        this.miniVersion = miniVersion;
    }

    /**
     * 获取该依赖插件兼容最大版本号
     * @return 最大版本号
     */
    public int getMaxVersion() {
        return maxVersion;
    }

    /**
     * Sets the highest compatible version. It stays -1 until called, and nothing here compares it
     * with miniVersion.
     */
    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    /**
     * 获取依赖插件名
     * @return 依赖插件名
     */
    public String getPluginName() {
        // Returns null until setPluginName is called.
        return pluginName;
    }

    /**
     * 设置插件名
     * @param pluginName 依赖插件名
     */
    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
}
