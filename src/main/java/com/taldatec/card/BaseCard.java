/*
 * Implements the Card contract as a template for list cards. inflate asks the subclass's
 * createView for the view and, unless isClickEnabled is overridden to return false, puts a click
 * listener on it. bind records the model and position and then hands them to onBind. A click goes
 * first to the model's dispatchClick, and only when that returns false, or no model is bound yet,
 * to the onClicked hook.
 */
package com.taldatec.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.card.manager.CardType;
import com.taldatec.cardx.model.CardModel;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.base.BaseFragment;

/**
 * Base for list cards. init() must run before inflate(), because createView gets an inflater
 * built from the activity set there.
 */
public abstract class BaseCard implements Card {
    public static boolean debug = AppConfig.debug && false;
    protected Activity activity;
    protected BaseFragment helper;

    protected View view;
    protected CardModel model;
    protected int position;

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract CardType getCardType();

    protected void onClicked() {
    }

    protected abstract void onBind(CardModel model, int position);


    @Override
    public final View inflate(ViewGroup parent) {
        view = createView(LayoutInflater.from(activity), parent);
        // A subclass that returns null from createView fails here at once with the card class
        // name, instead of handing a null view to the list.
        if (view == null) {
            throw new IllegalStateException("inflateView return null, Card: " + getClass().getSimpleName());
        }

        if (isClickEnabled()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClick();
                }
            });
        }

        return view;
    }

    /**
     * true: view will apply click listener and dispatch click event to listeners;
     * false: should handle onclick listener self;
     */
    public boolean isClickEnabled() {
        return true;
    }

    @Override
    public final CardModel getModel() {
        return model;
    }

    public void init(Activity activity, BaseFragment helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public final void bind(CardModel model, int position) {
        // Model and position are stored before onBind runs, so getModel and a later onCardClick
        // see the values the subclass is binding.
        this.model = model;
        this.position = position;
        onBind(model, position);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void recycle() {

    }

    public void onCardClick() {
        boolean consumed = model != null && model.dispatchClick(view, model, position);
        if (!consumed) {
            onClicked();
        }
    }

}
