/*
 * Shows the first, static step of the company electronic contract flow. It has no state of its
 * own: a tap on tv_next is passed by id to the host's OnClickListener, and the host decides what
 * comes next.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.fragment.BaseFragment;

@ContentView(R.layout.fragment_elec_contract_company_setp1)
public class ElecContractCompanyStep1Fragment extends BaseFragment {

    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for parity with the other step fragments; nothing in this class reads it.
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * xUtils binds tv_next to this method; without a listener set, the tap is dropped.
     */
    @Event(value = {R.id.tv_next})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                if (onClickListener != null) {
                    onClickListener.onClick(view.getId());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Assigned only through addOnClickListener; the last call wins.
     */
    OnClickListener onClickListener;

    public void addOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int id);
    }

}
