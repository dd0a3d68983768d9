/*
 * Abstract base for the data behind one displayed card. Subclasses supply the card type through
 * newCard. The base holds a name, a tag set with a change flag, an optional stat info object, a
 * list position and an optional click filter. Exposure reporting goes through getStatInfo, so an
 * exposure is counted and the current position recorded only when a subclass has assigned
 * statInfo. Exposure logging follows AppConfig.DEBUG, while tag-flag logging follows
 * BaseCard.debug.
 */
package com.taldatec.cardx.model;

import android.util.Log;
import android.view.View;

import com.taldatec.card.manager.CardType;
import com.taldatec.card.BaseCard;
import com.taldatec.card.Card;
import com.taldatec.datasource.DataSource;
import com.taldatec.cardx.stat.CardStatInfo;
import com.taldatec.common.util.AppConfig;

import java.util.HashSet;

public abstract class CardModel {
    public static boolean debug = AppConfig.DEBUG;

    private int index = -1;

    protected String name;

    /**
     * getTags returns this same set rather than a copy, so callers that add or remove tags change
     * the model's set directly.
     */
    protected HashSet<String> tags = new HashSet<String>();

    private boolean tagSetChanged;

    protected CardStatInfo statInfo;

    private Card listener;

    private DataSource exposure;

    /**
     * Becomes true on setExposure even when the data source passed is null, and goes back to false
     * only through clearExposure.
     */
    private boolean exposureSet;
    
    private ClickFilter clickFilter;
    
    private int position;

    /**
     * 创建Card
     *
     * @return
     */
    public abstract CardType newCard();

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(Card listener) {
        this.listener = listener;
    }

    public void setExposure(DataSource dataSource) {
        exposureSet = true ;
        this.exposure = dataSource;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * With no click filter set this returns false; otherwise the filter's answer decides, given
     * the view, the model and the index passed in.
     */
    public boolean dispatchClick(View v, CardModel model, int index) {
        return clickFilter != null ? clickFilter.accept(v, model, index) : false;
    }

    public boolean isSticky() {
        return false;
    }

    /**
     * 表示占多少份
     */
    public int getSpan() {
        // The base card takes 0 shares; subclasses that occupy space override this.
        return 0;
    }

    public CardStatInfo getStatInfo() {
        return statInfo;
    }
    
    /**
     * 获取position
     * @return
     */
    public int getPosition() {
    	return position;
    }

    public HashSet<String> getTags() {
        return tags;
    }

    public boolean isTagSetChanged() {
        if(BaseCard.debug) {
            Log.d("CardX", "isTagSetChanged: " + tagSetChanged + " " + getClass().getSimpleName() + ":" + hashCode() + ":" + getTags().toString());
        }
        return tagSetChanged;
    }

    /**
     * Clears the flag that isTagSetChanged reports, so callers read the flag first and reset it
     * once they have acted on it.
     */
    public void resetTagSetChanged() {
        tagSetChanged = false;
        if(BaseCard.debug) {
            Log.d("CardX", "resetTagSetChanged : " + getClass().getSimpleName() + ":" + hashCode() + ":" + getTags().toString());
        }
    }
    
    public void clearExposure() {
        exposureSet = false;
        exposure = null;
    }

    /**
     * Counts one exposure, then records the position last given to setPosition, which is 0 if it
     * was never called. Subclasses may override getStatInfo, and that override is what gets read
     * here.
     */
    public void reportExposure() {
        CardStatInfo statInfo = getStatInfo();
        if(statInfo != null) {
            statInfo.recordExposure();
            statInfo.setPosition(getPosition());
            if(debug) {
                Log.d("CardStatInfo", "stat apps expo for model: " + getClass().getSimpleName() + ":" + hashCode() + " cardExpoCount:" + statInfo.getExposureCount());
            }
        } else {
            if(debug) {
                Log.i("CardStatInfo", "model: " + getClass().getSimpleName() + ":" + hashCode() + " do not has CardStatInfo");
            }
        }
    }
    
    public interface ClickFilter {
        public boolean accept(View v, CardModel mode, int index);
    }
}
