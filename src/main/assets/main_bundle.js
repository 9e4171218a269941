// 本地主包：上报等逻辑的默认入口
var mainBundle = {
    version: "1.0.0",
    init: function () {
        return true;
    }
};
