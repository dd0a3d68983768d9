/*
 * Base class for parsed card data. CardParser calls onBeforeParseFilter, readFields, onParseJson
 * and onAfterParseFilter in that order. It discards the card when either filter returns true or
 * onParseJson returns false. readFields fills the common server fields, and subclasses add their
 * display fields in onParseJson.
 */
package com.taldatec.cardx.vo;

import android.content.Context;

import com.taldatec.cardx.parse.ParseConfig;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.util.AppConfig;

public abstract class CardVo {
    /**
     * 直接用于显示的数据，子类需自行增加相应字段
     */

    /**
     * 对应server中的规范数据
     */
    public int type;
    public String title ;
    public String action ;
    public String serial ;
    public String params ;
    public String resourceId ;

    public ParseConfig parseConfig;

    public static boolean isValidType(int cardOvType) {
        // The range is half-open: 500 and 9999 are valid, 499 and 10000 are not.
        return cardOvType >= 500 && cardOvType < 10000;
    }

    /**
     * 正式解析数据
     * @param context
     * @param json
     * @return 如果返回false，调用者会忽略该cardOv
     */
    public abstract boolean onParseJson(Context context, DataObject json);

    /**
     * 在onParseJson之前调用
     * @param json
     * @return 如果返回true，调用者会忽略该cardOv
     */
    public boolean onBeforeParseFilter(DataObject json) {
        return false;
    }

    /**
     * 读取cardOV中的公有字段
     * @param json
     */
    public void readFields(DataObject json) {
        // Overwrites type with the same JSON key that CardParser used to choose the instance,
        // falling back to 0 if it is missing.
        type     = json.getIntOr("type", 0);
        action   = json.getString("action");
        serial   = json.getString("serial");
        params   = json.getString("params");
        title    = json.getString("title");
        resourceId = json.getString("resource_id");
    }

    /**
     * 在onParseJson之后调用
     * @param json
     * @return 如果返回true，调用者会忽略该cardOv
     */
    public boolean onAfterParseFilter(DataObject json) {
        return false;
    }

    @Override
    public String toString() {
        // Only debug builds print the short class, hash and type form.
        return AppConfig.DEBUG
                ? ("{" + this.getClass().getSimpleName() + ":" + this.hashCode() + " " + "type=" + type + "}")
                : super.toString();
    }
}
