package com.cydanex.translator;

/** 设置页的退出登录对话框: 与 Exit 相同 */
public class ExitFromSettings extends Exit {
}
