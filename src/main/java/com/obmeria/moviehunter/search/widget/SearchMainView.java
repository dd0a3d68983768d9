/*
 * Provides the search page's input bar and turns typing, taps and IME actions into
 * SearchActionListener callbacks. A TextWatcher reports non-empty text through onQueryChanged,
 * when it differs from the last seen text, and empty text through onInputCleared; it also shows or
 * hides the clear button. Submitting with the search icon or the editor action sends
 * onHintSelected with the typed text, or with the hint item when the input is empty. currentHint
 * is shared state: showHint sets it, submitSearch reuses or creates it, and setInputText replaces
 * it. setInputText suppresses onQueryChanged by raising disableCallback while it sets the text.
 */
package com.obmeria.moviehunter.search.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.history.HistoryHelper;
import com.obmeria.moviehunter.search.suggest.SearchItem;

/**
 * 搜索主页的输入
 *
 */
public class SearchMainView extends RelativeLayout implements View.OnClickListener {

    private TextView cancelView;
    private ImageView searchButton;
    private ImageView clearButton;
    private EditText inputView;

    /**
     * Holds the item behind the shown hint, and also serves as the item submitted in
     * onHintSelected.
     */
    private SearchItem currentHint;
    private SearchActionListener actionListener;
    /**
     * Text from the previous change event; onQueryChanged fires only when the new text differs
     * from it.
     */
    private String lastText;
    /**
     * True only inside setInputText, so text set in code never fires onQueryChanged.
     */
    private boolean disableCallback = false;

    public SearchMainView(Context context) {
        super(context);
    }

    public SearchMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        inputView = (EditText) findViewById(R.id.et_input);
        inputView.addTextChangedListener(textWatcher);
        inputView.setOnEditorActionListener(editorActionListener);
        inputView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void clearHint() {
        if (inputView != null)
            inputView.setHint("");
    }

    // type 1 marks an item that is shown as the input hint
    private boolean isHintMode() {
        return currentHint != null && currentHint.type == 1 && !TextUtils.isEmpty(currentHint.getText());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String inputQuery = charSequence != null ? charSequence.toString() : "";
            // The first edit after a hint is shown sets its type to 0 and blanks the hint, so a
            // later empty submit no longer resubmits it.
            if (isHintMode()) {
                currentHint.type = 0;
                inputView.setHint("");
            }
            if (!TextUtils.isEmpty(inputQuery)) {
                // onInputCleared below has no disableCallback check; setInputText(null) still
                // fires it, because the text becomes empty.
                if (!inputQuery.equals(lastText) && actionListener != null && !disableCallback) {
                    actionListener.onQueryChanged(inputQuery);
                }
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(GONE);
                if (actionListener != null) {
                    actionListener.onInputCleared();
                }
            }
            // Updated even when the callback was suppressed. After setInputText with "abc", the
            // first edit to "abcd" fires onQueryChanged, but retyping "abc" does not.
            lastText = inputQuery;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void onInputClicked() {
        // A tap on the input re-sends its current text, possibly empty, only when
        // HistoryHelper.hasSearchResult() is true.
        if (HistoryHelper.hasSearchResult() && actionListener != null && !disableCallback) {
            String str = inputView.getText().toString();
            actionListener.onQueryChanged(str);
        }
    }

    private boolean submitSearch() {
        if (actionListener != null) {
            // Trimmed, so input of only spaces is treated as empty.
            String keyword = inputView.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                if (currentHint == null) {
                    currentHint = new SearchItem();
                }
                // Only the name is overwritten. An existing hint item keeps its other fields and
                // is submitted carrying the typed keyword.
                currentHint.name = keyword;
                actionListener.onHintSelected(currentHint);
            } else if (isHintMode()) {
                // An empty input in hint mode submits the hint, then copies it into the field;
                // setInputText keeps onQueryChanged from firing.
                actionListener.onHintSelected(currentHint);
                setInputText(currentHint);
            }
            // Returns true whenever a listener is set, even if nothing was submitted, which
            // consumes the editor action. With no listener it returns false.
            return true;
        }
        return false;
    }

    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return submitSearch();
                }
            };

    public void showHint(SearchItem item) {
        currentHint = item;
        // Needs inputView from onFinishInflate and a non-null item; SearchNavigatorBar checks the
        // item first.
        inputView.setHint(currentHint.getText());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // Clearing blanks the hint and the text and nulls currentHint; the watcher fires
                // onInputCleared before onClearClicked runs.
                clearHint();
                setInputText(null);
                if (actionListener != null) {
                    actionListener.onClearClicked();
                }
                break;
            case R.id.iv_search:
                submitSearch();
                break;
            case R.id.et_input:
                onInputClicked();
                break;
            case R.id.tv_cancel:
                if (actionListener != null) {
                    actionListener.onCancelClicked();
                }
                break;
        }
    }

    public void setInputText(SearchItem item) {
        disableCallback = true;
        currentHint = item;
        if (item == null) {
            inputView.setText("");
        } else {
            inputView.setText(item.getText());
            // Puts the cursor after the inserted text.
            inputView.setSelection(inputView.length());
        }
        disableCallback = false;
    }

    public void setAction(SearchActionListener listener) {
        actionListener = listener;
    }

    public interface SearchActionListener {
        public void onHintSelected(SearchItem item);

        public void onQueryChanged(String query);

        public void onClearClicked();

        public void onCancelClicked();

        public void onInputCleared();
    }
}
