/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.bean.ModuleInfo): the module that a
 * component (a bundled SDK) reports under.
 */
package com.vivo.vcode.bean;

public class ModuleInfo {

    private final String mModuleId;
    private final String mSubPackage;
    private final int mType;

    public ModuleInfo(String moduleId, String appId, String appKey, String subPackage, int type) {
        mModuleId = moduleId;
        mSubPackage = subPackage;
        mType = type;
    }

    @Override
    public String toString() {
        return "ModuleInfo(" + mModuleId + ", " + mSubPackage + ", " + mType + ")";
    }
}
