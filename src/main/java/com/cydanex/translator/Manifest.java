/*
 * Holds the custom permission name used for JPush messages as a string constant.
 */
package com.cydanex.translator;

/**
 * 添加权限的类
 * */
public final class Manifest {

    public static final class permission {

        /**
         * 极光推送某些权限.
         * */
        public static final String JPUSH_MESSAGE ="com.cydanex.translator.permission.JPUSH_MESSAGE";
    }
}
