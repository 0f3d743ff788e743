/*
 * Shows a list of bank accounts in an embedded RecyclerView, whose adapter is built over this
 * view's own banks list. The three-argument constructor reads a boolean attribute into useDP
 * before inflating, because initView passes that value to the adapter. setBanks later replaces the
 * list's contents and refreshes the adapter.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.BankAccountAdapter;
import brivario.project.rentalhouse.app.entity.BankAccount;

public class ViewBankAccounts extends LinearLayout{
    private RecyclerView rv_banks;
    /**
     * The same list object is handed to the adapter, so setBanks refills it in place instead of
     * assigning a new list.
     */
    private List<BankAccount> banks=new ArrayList<>();
    BankAccountAdapter adapter;
    private boolean useDP;

    private Context context;
    public ViewBankAccounts(Context context) {
        super(context);
    }

    public ViewBankAccounts(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ViewBankAccounts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.ViewBankAccounts,defStyleAttr,0);

        // Only the attribute at styleable index 0 is read and any others are ignored. useDP stays
        // false when that attribute is absent.
        for(int i=0;i<array.getIndexCount();i++){
            int index=array.getIndex(i);

            switch (index){
                case 0:
                    useDP=array.getBoolean(index,false);
                    break;
            }
        }

        array.recycle();

        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_banks,this,true);
        rv_banks=findViewById(R.id.rv_banks);

        adapter=new BankAccountAdapter(context,banks,useDP);
        rv_banks.setLayoutManager(new LinearLayoutManager(context));
        rv_banks.setAdapter(adapter);
        rv_banks.setNestedScrollingEnabled(false);
    }

    public void setBanks(List<BankAccount> banks){
        this.banks.clear();
        this.banks.addAll(banks);
        // A full refresh, because the whole list may have changed.
        adapter.notifyDataSetChanged();
    }
}
