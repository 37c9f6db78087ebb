package eu.quamera.pia.cardio.ui;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.ui.themes.PiaTheme;

/**
 * The toolbar has 3 sections: left view, title and right view. Left/right views are set by the
 * caller.
 * <p>
 * The main functions are:
 * <ul>
 * <li>{@link #addCallback(eu.quamera.pia.cardio.ui.CustomToolbar.ToolbarCallback)}, used to 'notify' the
 * implementer when an action has been performed (currently only the left action is triggered).</li>
 * <li>{@link #removeLeftView()} / {@link #removeRightView()}, if the views are of no use.</li>
 * <li>{@link #setTitle(int)} / {@link #setTitle(CharSequence)}, used to set the title of this toolbar.</li>
 * </ul>
 */
public class CustomToolbar extends LinearLayout {

    /**
     * Callback notified about toolbar actions.
     *
     * @see eu.quamera.pia.cardio.ui.CustomToolbar#addCallback(eu.quamera.pia.cardio.ui.CustomToolbar.ToolbarCallback)
     */
    public interface ToolbarCallback {
        /**
         * This method is called when the left view has been pressed
         */
        void onLeftAction();
    }

    public TextView mTitle;
    public LinearLayout mTextTitleContainer;
    public RelativeLayout mLeftViewContainer;
    public RelativeLayout mRightViewContainer;
    public int textColor;
    public ToolbarCallback mToolbarNavigationListener;
    public View mLeftView;
    public View mRightView;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize(context);
    }

    /**
     * The setup calls run in child order: left, title, right. textColor must be read before
     * setupTitleContainer, because the title copies it once.
     */
    private void customize(Context context) {

        // basic
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(PiaTheme.getUiTheme(context).getToolbarColor());
        textColor = PiaTheme.getUiTheme(context).getToolbarTitleColor();

        // left view container
        setupLeftViewContainer();

        // title container
        setupTitleContainer();

        // right view container
        setupRightViewContainer();
    }

    private void setupTitleContainer() {
        // All three sections have width 0, so the weights (1:4:1) split the width left after
        // margins. At 600 px, 560 px remains: the title gets about 373 px and each side about 93
        // px.
        LayoutParams textViewContainerParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        textViewContainerParams.weight = 4f;
        mTextTitleContainer = new LinearLayout(getContext());
        mTextTitleContainer.setOrientation(LinearLayout.VERTICAL);
        mTextTitleContainer.setLayoutParams(textViewContainerParams);

        mTitle = new TextView(getContext());
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(18.0f);
        mTitle.setTextColor(textColor);
        if (PiaInterfaceConfiguration.getInstance().getLabelFont() != null) {
            mTitle.setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
        }
        mTextTitleContainer.addView(mTitle);
        // setFilters replaces any earlier filters. A TextView also applies them on setText, so
        // titles longer than 30 characters are cut short.
        setMaxLength(mTitle, 30);
        this.addView(mTextTitleContainer);
    }

    private void setupRightViewContainer() {
        LayoutParams rightViewParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rightViewParams.weight = 1f;
        rightViewParams.rightMargin = 20;
        rightViewParams.gravity = Gravity.CENTER;
        mRightViewContainer = new RelativeLayout(getContext());
        mRightViewContainer.setLayoutParams(rightViewParams);
        this.addView(mRightViewContainer);
    }

    private void setupLeftViewContainer() {
        LayoutParams leftViewParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        leftViewParams.weight = 1f;
        leftViewParams.leftMargin = 20;
        leftViewParams.gravity = Gravity.CENTER;
        mLeftViewContainer = new RelativeLayout(getContext());
        mLeftViewContainer.setLayoutParams(leftViewParams);
        this.addView(mLeftViewContainer);
    }

    /**
     * Sets a max length for the text view
     *
     * @param textView  {@link android.widget.TextView}
     * @param maxLength int max allowed length
     */
    private void setMaxLength(TextView textView,
                              int maxLength) {
        textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Set callback, {@link eu.quamera.pia.cardio.ui.CustomToolbar.ToolbarCallback}
     * that will be triggered when a specific event occurs.
     *
     * @param toolbarCallback {@link eu.quamera.pia.cardio.ui.CustomToolbar.ToolbarCallback}
     */
    public void addCallback(ToolbarCallback toolbarCallback) {
        // Only one callback is held; a later call replaces the earlier one.
        mToolbarNavigationListener = toolbarCallback;
    }

    /**
     * Set title of the toolbar
     *
     * @param textId int - string resource id
     */
    public void setTitle(int textId) {
        // Each setTitle makes the title container visible again.
        mTextTitleContainer.setVisibility(VISIBLE);
        mTitle.setText(textId);
    }

    /**
     * Set title of the toolbar
     *
     * @param text {@link java.lang.CharSequence}
     */
    public void setTitle(CharSequence text) {
        mTextTitleContainer.setVisibility(VISIBLE);
        mTitle.setText(text);
    }

    /**
     * Changes the color of the title displayed in the toolbar
     *
     * @param color int - color as int
     */
    public void setTitleTextColor(int color) {
        // This overrides the theme colour only on the title view; textColor keeps the theme value.
        mTitle.setTextColor(color);
    }

    /**
     * Setup the right view (button or img view)
     */
    public void setupRightView(View view) {
        mRightView = view;
        // The view must already carry layout params, or this dereference fails. Its width and
        // height are copied into RelativeLayout params.
        ViewGroup.LayoutParams params = mRightView.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(params.width, params.height);
        // vertical center
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // horizontal right
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mRightView.setLayoutParams(rightParams);
        // Clearing first keeps at most one right view in the container.
        mRightViewContainer.removeAllViews();
        mRightViewContainer.addView(mRightView);
    }

    /**
     * Removes the content in the right view container
     */
    public void removeRightView() {
        // This detaches the view, but mRightView still refers to it.
        mRightViewContainer.removeAllViews();
    }

    /**
     * Setup the left view (button or img view)
     */
    public void setLeftView(View view) {
        mLeftView = view;
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // vertical center
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // horizontal left
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The size is fixed at 100x100 px, whatever layout params the caller set.
        leftParams.height = 100;
        leftParams.width = 100;
        mLeftView.setLayoutParams(leftParams);
        mLeftView.setPadding(10, 10, 10, 10);
        // This replaces any click listener the view already had. The callback is looked up at
        // click time, so addCallback may run before or after this.
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mToolbarNavigationListener) {
                    mToolbarNavigationListener.onLeftAction();
                }
            }
        });
        // Clearing first keeps at most one left view in the container.
        mLeftViewContainer.removeAllViews();
        mLeftViewContainer.addView(mLeftView);
    }

    /**
     * Removes the content in the left view container
     */
    public void removeLeftView() {
        // mLeftView and its click listener stay set after removal.
        mLeftViewContainer.removeAllViews();
    }
}
