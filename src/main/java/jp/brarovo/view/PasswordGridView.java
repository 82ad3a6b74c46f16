/*
 * Lays out check boxes as a horizontally scrolling row of tables, one table per group, and records
 * the order in which the user checks them as a list of PasswordPattern entries. init reads the
 * counts from XML attributes, then builds every table and box once through getLinearLayout. Each
 * click adds or removes that box's pattern, redraws every box with its 1-based position in the
 * sequence, then notifies the listener. clearChecked empties the sequence, unchecks every box and
 * scrolls back to the start.
 */
package jp.brarovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.brarovo.library.OneTimePassword;
import jp.brarovo.library.PasswordPattern;

/** パスコード用のCheckBoxをテーブル状に配置するHorizontalScrollView */
public class PasswordGridView extends HorizontalScrollView implements View.OnClickListener {
	public static final String TAG = PasswordGridView.class.getSimpleName();
	public static final String TAG_TABLE_VIEW = TAG.concat("TableView");
	/** 表示順序：group順 */
	public static final int POSITION_GROUP = 0;
	/** 表示順序：item順 */
	public static final int POSITION_ITEM = 1;
	/** 属性名：レイアウトドロアブルのリソースID */
	public static final String ATTRS_LAYOUT_SRC = "layout_buttonSrc";
	/** 属性名：テーブル数 */
	public static final String ATTRS_LAYOUT_TABLE_COUNT = "layout_tabelCount";
	/** 属性名：テーブルアイテム数 */
	public static final String ATTRS_LAYOUT_TABLE_ITEM_COUNT = "layout_tabelItemCount";
	/** 属性名：テーブル行数 */
	public static final String ATTRS_LAYOUT_TABLE_ROW_COUNT = "layout_tabelRowCount";
	/** 属性名：パスコードの最小数 */
	public static final String ATTRS_PASSWORD_MIN_COUNT = "passwordMinCount";
	/** 属性名：パスコードの最大数 */
	public static final String ATTRS_PASSWORD_MAX_COUNT = "passwordMaxCount";
	
	/** コンテキスト */
	private Context context;
	/** ビューのインフレート */
    private LayoutInflater inflater;
    /** VEW変更リスナー */
	private OnCheckedChangedListener onCheckedChangedListener; 
	/** レイアウトドロアブルのリソースID */
	private int layoutResId;
	/** テーブル数 */
	private int tableCount;
	/** テーブルアイテム数 */
	private int tableItemCount;
	/** テーブル行数 */
	private int tableRowCount;
	/** パスコードの最小数 */
	private int passwordCountMin = OneTimePassword.PASSWORD_LENGTH_MIN;
	/** パスコードの最大数 */
	private int passwordCountMax = OneTimePassword.PASSWORD_LENGTH_MAX;
	/** パスコード */
	private List<PasswordPattern> passwordPatterns;
	/** チェックボックス(アイテム) */
	private List<CheckBox> checkBoxs;
	/** 配置レイアウト */
	private InterceptableLinearLayout linearLayout;
	
	/** コンストラクタ */
    public PasswordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid is built inside init, so the counts must already be set here; later setter
        // calls don't rebuild it.
        init(context, attrs);
    }
    
    /** コンストラクタ */
    public PasswordGridView(Context context) {
        // With null attrs every count stays 0, so no tables or boxes are built and the grid is
        // empty.
        this(context, null);
    }
    
    /** リスナーの設定 */
	public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
		this.onCheckedChangedListener = onCheckedChangedListener;
	}
	/** チェックをクリア */
	public void clearChecked() {
		// パスコードクリア
		clearPasswoedPatterns();
		// チェックをクリア
		clearCheckedButtons();
	}

	/** レイアウトドロアブルのリソースIDを設定 */
	public void setRadioButtonLayoutResourceId(int layoutResId) {
		// Changing this after construction affects no existing box, since getCheckBox ran once per
		// box during init.
		this.layoutResId = layoutResId;
	}
	
	/** レイアウトドロアブルのリソースIDを取得 */
	public int getRadioButtonLayoutResourceId() {
		return layoutResId;
	}
	
	/** パスコードの最小数を取得 */
	public int getPasswordCountMin() {
		return passwordCountMin;
	}
	
	/** パスコードの最小数を設定 */
	public void setPasswordCountMin(int passwordCountMin) {
		this.passwordCountMin = passwordCountMin;
	}
	
	/** パスコードの最大数を取得 */
	public int getPasswordCountMax() {
		return passwordCountMax;
	}
	
	/** パスコードの最大数を設定 */
	public void setPasswordCountMax(int passwordCountMax) {
		// Lowering the maximum below the current size keeps the existing entries; it only blocks
		// further additions.
		this.passwordCountMax = passwordCountMax;
	}
		
	/** テーブル数を取得 */
	public int getTableCount() {
		return tableCount;
	}
	
	/** テーブル数を設定 */
	public void setTableCount(int tableCount) {
		// Changing a count after construction doesn't rebuild the grid that init already created.
		this.tableCount = tableCount;
	}
	
	/** テーブルアイテム数を取得 */
	public int getTableItemCount() {
		return tableItemCount;
	}
	
	/** テーブルアイテム数を設定 */
	public void setTableItemCount(int tableItemCount) {
		this.tableItemCount = tableItemCount;
	}
	
	/** テーブル行数を取得 */
	public int getTableRowCount() {
		return tableRowCount;
	}
	
	/** テーブル行数を設定 */
	public void setTableRowCount(int tableRowCount) {
		this.tableRowCount = tableRowCount;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/** 初期化 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// The inflater is needed only when layoutResId names a check box layout.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		if (attrs != null) {
			// A missing layout attribute leaves 0, which makes getCheckBox create plain CheckBox
			// instances.
			layoutResId = attrs.getAttributeResourceValue(null, ATTRS_LAYOUT_SRC, 0);
			tableCount = attrs.getAttributeIntValue(null, ATTRS_LAYOUT_TABLE_COUNT, OneTimePassword.PATTERN_ROWS);
			tableItemCount = attrs.getAttributeIntValue(null, ATTRS_LAYOUT_TABLE_ITEM_COUNT, OneTimePassword.PATTERN_ITEMS);
			// The row count defaults to 4 when the attribute is absent.
			tableRowCount = attrs.getAttributeIntValue(null, ATTRS_LAYOUT_TABLE_ROW_COUNT, 4);
			passwordCountMin = attrs.getAttributeIntValue(null, ATTRS_PASSWORD_MIN_COUNT, OneTimePassword.PASSWORD_LENGTH_MIN);
			passwordCountMax = attrs.getAttributeIntValue(null, ATTRS_PASSWORD_MAX_COUNT, OneTimePassword.PASSWORD_LENGTH_MAX);
		}
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// レイアウト設定
		addView(getLinearLayout(), params);
		// スクロールバーを外側に重ねて表示
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// パスコードクリア
		clearPasswoedPatterns();
	}
	
	/** 表示更新 */
	private void updateView() {
		// チェック初期化
		clearCheckedButtons();
		// チェック設定
		setCheckedButtons();
	}	
	
	/** レイアウト取得 */
	private InterceptableLinearLayout getLinearLayout() {
		
		// Built lazily once. init's addView creates it, and the later call from
		// clearPasswoedPatterns gets the same instance. checkBoxs is created here too, so the
		// clear and set routines depend on this having run.
		if (linearLayout == null) {
			
			checkBoxs = new ArrayList<CheckBox>();
			
			linearLayout = new InterceptableLinearLayout(context);
			TableLayout tableLayout;
			
			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// テーブル追加
			for (int i = 0; i < this.tableCount; i++) {
				// テーブル生成
				tableLayout = new TableLayout(context);
				// テーブルID設定
				tableLayout.setId(i);
				TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				//margin指定
				if(i > 0){
					// Every table after the first gets a 50-pixel left margin, which separates the
					// tables horizontally.
					tableLayoutParams.setMargins(50, 0,  0, 0);
				}
				// テーブル行
				for (int j = 0; j < this.tableRowCount; j++) {
					// テーブル行挿入
					TableRow tableRow = new TableRow(context);
					tableLayout.addView(tableRow, tableRowParams);
				}
				
				// テーブルアイテム
				for (int k = 0; k < this.tableItemCount; k++) {
					//行数
					int j = k / this.tableRowCount;
					// チェックボックス
					CheckBox checkBox = getCheckBox();
					// 行位置
					checkBox.setTag(checkBoxs.size());
					// ID設定
					checkBox.setId(k);
					// onClick recovers three values from each box: groupId from the grandparent
					// table's id (table index i), itemId from this id (index k within its table),
					// and rowId from the tag (index across all tables). For example, with 16 items
					// per table, the second table's first box has groupId 1, itemId 0 and rowId
					// 16.
					checkBox.setOnClickListener(this);
					// 行追加
					TableRow tableRow = (TableRow) tableLayout.getChildAt(j);
					// アイテム追加
					tableRow.addView(checkBox);
					// The box is added after its tag is set to checkBoxs.size(), which keeps tag
					// and list index equal.
					checkBoxs.add(checkBox);
				}
				
				// レイアウト設定
				linearLayout.addView(tableLayout, tableLayoutParams);
			}
		}
		
		return linearLayout;
	}

	/** チェックボックス取得 */
	private CheckBox getCheckBox() {
		CheckBox checkBox;
		if (layoutResId > 0) {
			// The inflated root of the layout resource must itself be a CheckBox for this cast.
			checkBox = (CheckBox) inflater.inflate(layoutResId, null); 
		} else {
			checkBox = new CheckBox(context);
		}
		return checkBox;
	}
	
	/** チェック設定 */
	private void setCheckedButtons() {
		// Labels each box in the sequence with its 1-based order. For example, checking box 5 and
		// then box 2 labels them "1" and "2"; unchecking box 5 afterwards relabels box 2 as "1" on
		// the next redraw.
		if (this.checkBoxs.size() >= 1) {
			if (getPasswordPatterns().size() >= 1) {
				for (int i = 0; i < getPasswordPatterns().size(); i++) {
					PasswordPattern passwordPattern = getPasswordPatterns().get(i);
					int rowId = passwordPattern.getRowId();
					CheckBox checkBox = this.checkBoxs.get(rowId);
					checkBox.setText(Integer.toString(i + 1));
					checkBox.setChecked(true);
				}
			}
		}
	}
	
	/** チェック初期化 */
	private void clearCheckedButtons() {
		// Unchecks every box and removes its order label, so setCheckedButtons can redraw the
		// whole sequence from scratch.
		if (this.checkBoxs.size() >= 1) {
			for (int i = 0; i < this.checkBoxs.size(); i++) {
				CheckBox checkBox = this.checkBoxs.get(i);
				checkBox.setChecked(false);
				checkBox.setText(null);
			}
		}
	}
	
	/** パスコード初期化 */
	private void clearPasswoedPatterns() {
		passwordPatterns = new ArrayList<PasswordPattern>();
		// スクロールOK
		getLinearLayout().setInterceptTouchEventFlag(false);
		scrollTo(0, 0);
	}
	
	/** パスコード追加 */
	private void addPasswoedPatterns(int rowId, int groupId, int itemId) {
		// When the sequence is full, the add is skipped. The redraw in updateView then unchecks
		// the box just clicked, and the listener is still notified.
		if (passwordPatterns.size() < this.passwordCountMax) {
			passwordPatterns.add(PasswordPattern.createPasswordPattern(rowId, groupId, itemId));
		}
	}
	
	/** パスコード除去 */
	private void removePasswoedPatterns(int rowId) {
		// Removes the first pattern whose rowId matches, which is the unchecked box's entry.
		if (passwordPatterns.size() >= 1) {
			PasswordPattern deleteItem = null;
			for (PasswordPattern passwordPattern: passwordPatterns) {
				if (rowId == passwordPattern.getRowId()) {
					deleteItem = passwordPattern;
					break;
				}
			}
			
			if (deleteItem != null) {
				passwordPatterns.remove(deleteItem);
			}
		}
	}
	
	/** パスコード取得 */
	public List<PasswordPattern> getPasswordPatterns() {
		// Returns the live list, which stays current until the next clear replaces it.
		return passwordPatterns;
	}
	
	/** VIEW変更 */
	protected void notifyChange(int rowId, int groupId, int itemId) {
		
        if (onCheckedChangedListener != null) {
        	onCheckedChangedListener.onCheckedChanged(this, rowId, groupId, itemId);
        }
    }
	
	/** クリックリスナ */
	@Override
	public void onClick(View buttonView) {
		// CompoundButton toggles before invoking its click listener, so isChecked already holds
		// the new state.
		CompoundButton checkBox = (CompoundButton)buttonView;
		boolean isChecked = checkBox.isChecked();
        
        // This relies on the box → TableRow → TableLayout hierarchy built in getLinearLayout.
        View tableRow = (View)buttonView.getParent();
        View tableLayout = (View)tableRow.getParent();
        int groupId = tableLayout.getId();
        int itemId = buttonView.getId();
        int rowId = (Integer)buttonView.getTag();
        
        if (isChecked) {
        	addPasswoedPatterns(rowId, groupId, itemId);
        } else {
        	removePasswoedPatterns(rowId);
        }

        // The patterns are updated and the boxes redrawn before the listener is called, so
        // getPasswordPatterns already holds the new sequence inside the callback.
        updateView();
        notifyChange(rowId, groupId, itemId);
	}

    /**
     * A callback interface that will be invoked when the PasswordGridView view has been changed.  
     */
    public interface OnCheckedChangedListener {
        void onCheckedChanged(PasswordGridView passwordGridView, int rowId, int groupId, int itemId);
    }

}
