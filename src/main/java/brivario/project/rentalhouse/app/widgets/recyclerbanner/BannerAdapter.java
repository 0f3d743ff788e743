/*
 * Binds a list of Help items to banner rows and reports image taps to an optional listener.
 * getItemCount reports Integer.MAX_VALUE rows for any non-empty list, so the RecyclerView can keep
 * scrolling in one direction. onBindViewHolder maps each of these large positions back onto the
 * list.
 */
package brivario.project.rentalhouse.app.widgets.recyclerbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Help;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {

    private List<Help> videos;
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnItemClickListener onItemClickListener;

    public BannerAdapter(Context context, List<Help> videos) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_video, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Adapter positions wrap onto the list by modulo. An empty list has no rows, so this never
        // divides by a zero size.
        final Help video = videos.get(position % (videos.size()));
        final String key = PictureUtils.getPicFileDirectoryPath(context) + video.getVideoId();
        ImageUtils.display(holder.iv_video,video.getImgUrl(),null);
        holder.tv_title.setText(video.getTitle());
        // Each bind sets a new click lambda, replacing the one from the row's previous position,
        // so a recycled row reports the position it is bound to now.
        holder.iv_video.setOnClickListener((view)->{
            if (onItemClickListener != null) {
                // The listener receives the raw adapter position, not the wrapped index, so a
                // receiver must take position % size itself. With 3 items, a tap at position 7
                // means item 1.
                onItemClickListener.viewOnclick(view,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With 4 items, position 10 binds item 10 % 4 = 2.
        return videos.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void viewOnclick(View view, int position);
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_video;
        private TextView tv_title;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
