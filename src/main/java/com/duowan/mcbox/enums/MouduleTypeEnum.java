/*
 * Holds the integer moduleType code for each module; only the skin module exists, as 1.
 */
package com.duowan.mcbox.enums;

public enum MouduleTypeEnum {

    SkinMod(1);

    private Integer moduleType;

    MouduleTypeEnum(Integer moduleType) {
        this.moduleType = moduleType;
    }

    public Integer getModuleType() {
        return moduleType;
    }
}
