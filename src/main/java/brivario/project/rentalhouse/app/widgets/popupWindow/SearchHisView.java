/*
 * Shows a saved list of recent search keywords and lets the user pick one or clear them all.
 * initView inflates the layout, loads the saved list through BeanUtils under the SEARCH_HISTORY
 * key and binds it to a list adapter. saveHistory and cleanHistory change historyList in place,
 * write it back under the same key and refresh the adapter. Tapping an entry passes its text to
 * the registered ViewClickListener and hides this view; tapping the clean label empties the
 * history and hides the view too.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.common.BeanUtils;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

public class SearchHisView  extends LinearLayout implements View.OnClickListener {
    private TextView tv_clean;
    private RecyclerView rv_his;
    private Context context;
    private static final String SEARCH_HISTORY = "SEARCH_HISTORY";
    /**
     * Starts empty but is replaced in initView by the loaded list, which is also the list given to
     * the adapter; the other methods edit it in place and then call notifyDataSetChanged.
     */
    public ArrayList<String> historyList = new ArrayList<>();
    private BaseQuickAdapter adapter;

    public SearchHisView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_search_his, this, true);
        tv_clean = findViewById(R.id.tv_clean);
        rv_his = findViewById(R.id.rv_his);
        rv_his.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        historyList = getHistory();
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_filter_base_line,historyList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_title,item.toString());
                // Hides the selection marker of the shared row layout, because history rows are
                // never shown as selected.
                helper.setGone(R.id.iv_selected,false);
            }
        };
        rv_his.setAdapter(adapter);
        // The listener is read at tap time, so addViewClickListener may be called after
        // construction; the view hides even when no listener is set.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if(viewClickListener!=null){
                viewClickListener.viewClick(historyList.get(position));
            }
            setVisibility(GONE);
        });
        tv_clean.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        cleanHistory();

    }
    /**
     * Falls back to a new empty list when the read returns null, so callers never get null.
     */
    private ArrayList<String> getHistory() {
        historyList = (ArrayList<String>) BeanUtils.readObject(context, SEARCH_HISTORY);
        if(historyList == null){
            historyList = new ArrayList<>();
        }
        return historyList;
    }

    public void saveHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // A keyword that is already present is neither moved nor saved again; only the refresh
        // below runs.
        if(!historyList.contains(keyword)){
            historyList.add(0, keyword);
            // New keywords go to the front, and when this insert makes six entries the last one is
            // dropped, so a five-entry list stays at five. Example: five stored, add "x", the list
            // reaches six, the last is removed, leaving "x" and the four newest.
            if(historyList.size()==6){
                historyList.remove(historyList.size() - 1);
            }
            // Writes through the application instance, while getHistory reads through the view's
            // context.
            BeanUtils.saveObject(RentalHouseApplication.getInstance(), historyList, SEARCH_HISTORY);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the empty list back instead of deleting the key, so the next getHistory loads an
     * empty list.
     */
    public void cleanHistory() {
        historyList.clear();
        BeanUtils.saveObject(RentalHouseApplication.getInstance(), historyList, SEARCH_HISTORY);
        adapter.notifyDataSetChanged();
        setVisibility(GONE);
    }

    ViewClickListener viewClickListener;
    public void addViewClickListener(ViewClickListener listener){
        this.viewClickListener = listener;
    }
    public interface ViewClickListener{
        void viewClick(String keyword);
    }

}
