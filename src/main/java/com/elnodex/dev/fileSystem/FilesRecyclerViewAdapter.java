/*
 * Binds each folder entry name to a row, together with an icon chosen by a switch on the extension
 * from MainUtils.lastName. Clicks and long clicks forward the position captured at bind time to
 * the listener set through setOnItemClickListener. On the first bind it also resizes the hosting
 * RecyclerView to the row count times the row height. It uses the item view and parent stored by
 * onCreateViewHolder, so that call must come before any bind.
 */
package com.elnodex.dev.fileSystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnodex.dev.MainUtils;

import java.util.List;

/**
 * Shows each name in fileList with an icon chosen from its lastName extension. Clicks are passed
 * to a single OnItemClickListener.
 */
public class FilesRecyclerViewAdapter extends RecyclerView.Adapter<FilesRecyclerViewAdapter.ViewHolder> {
    /**
     * The same list object the activity holds, so positions mean the same entry on both sides.
     */
    private List<String> fileList = null;
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * Becomes true after the first resize, so the height is computed once from the count at that
     * time and later list changes do not change it.
     */
    private boolean isCalculationRyHeight;
    /**
     * Overwritten on every onCreateViewHolder call; only its layout params are read, for the row
     * height.
     */
    private View mItemView;
    private RecyclerView mRv;

    /**
     * fileList must not be null, because its size is read here and on every getItemCount.
     */
    public FilesRecyclerViewAdapter(Context mContext, List<String> fileList){
        this.mContext = mContext;
        this.fileList = fileList;
        Log.e("break","recyclerview数量"+fileList.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the RecyclerView attaches it itself later.
        mItemView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("recycler_view_item","layout",mContext.getPackageName()),parent,false);
        // The parent passed here is the RecyclerView this adapter is set on, which
        // setRecyclerViewHeight resizes.
        mRv = (RecyclerView) parent;
        return new ViewHolder(mItemView);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Called on every bind, but it does its work only once, guarded by the flag.
        setRecyclerViewHeight();
        Log.e("break","文件名："+fileList.get(position)+"   "+ MainUtils.lastName(fileList.get(position)));

        switch (MainUtils.lastName(fileList.get(position))){
            case "/":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("filefold","mipmap",mContext.getPackageName()));
                break;
            case ".mp3":
            case ".wav":
            case ".wma":
            case ".flac":
            case ".midi":
            case ".ape":
            case ".aac":
            case ".cda":
            case ".m4a":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("mp3","mipmap",mContext.getPackageName()));
                break;
            case ".video":
            case ".avi":
            case ".wmv":
            case ".mpeg":
            case ".mp4":
            case ".m4v":
            case ".mov":
            case ".asf":
            case ".flv":
            case ".f4v":
            case ".rmvb":
            case ".rm":
            case ".3gp":
            case ".vob":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("mp4","mipmap",mContext.getPackageName()));
                break;
            case ".exe":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("exe","mipmap",mContext.getPackageName()));
                break;
            case ".doc":
            case ".word":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("word","mipmap",mContext.getPackageName()));
                break;
            case ".pdf":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("pdf","mipmap",mContext.getPackageName()));
                break;
            case ".ppt":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("ppt","mipmap",mContext.getPackageName()));
                break;
            case ".excel":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("excel","mipmap",mContext.getPackageName()));
                break;
            case ".zip":
            case ".rar":
            case ".7z":
            case ".ar":
            case ".bz":
            case ".car":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("zip","mipmap",mContext.getPackageName()));
                break;
            case ".txt":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("txt","mipmap",mContext.getPackageName()));
                break;
            case ".png":
            case ".bmp":
            case ".jpeg":
            case ".jpg":
            case ".webp":
            case ".svg":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("png","mipmap",mContext.getPackageName()));
                break;
            case ".gif":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("gif","mipmap",mContext.getPackageName()));
                break;
            case ".xml":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("xml","mipmap",mContext.getPackageName()));
                break;
            case ".html":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("html","mipmap",mContext.getPackageName()));
                break;
            case ".js":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("js","mipmap",mContext.getPackageName()));
                break;
            case ".css":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("css","mipmap",mContext.getPackageName()));
                break;
            case ".bat":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("code","mipmap",mContext.getPackageName()));
                break;
            case ".sql":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("sql","mipmap",mContext.getPackageName()));
                break;
            case ".3d":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("d3","mipmap",mContext.getPackageName()));
                break;
            // Any extension without its own icon, or an empty one, gets the "nofind" icon.
            default:
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("nofind","mipmap",mContext.getPackageName()));
                break;
        }
        // The row shows the raw entry name, with no path.
        holder.textView.setText(fileList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    // Passes the position captured at bind time. fileList must not change without
                    // notifying the adapter, so that rows are rebound with current positions.
                    listener.onClick(position,mContext);
                }
            }

        });
        // Returning true marks the long press as consumed, so the ordinary click listener does not
        // also fire for it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View view) {
                if (listener!=null){
                    listener.onLongClick(position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * An inner, non-static class, so it can read the adapter's mContext to resolve view ids by
     * name.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivImg;
        TextView textView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(mContext.getResources().getIdentifier("rv_img","id",mContext.getPackageName()));
            textView = itemView.findViewById(mContext.getResources().getIdentifier("rv_file","id",mContext.getPackageName()));
        }
    }

    //计算recyclerview的高度，使其等于所有条目高度之和
    private void setRecyclerViewHeight(){
        // The RecyclerView must sit in a LinearLayout, or the cast below throws
        // ClassCastException. The row layout must have a fixed pixel height, since param.height is
        // multiplied directly; for example, 12 rows at 150 px make a height of 1800 px.
        if (!isCalculationRyHeight&&mRv!=null){
            isCalculationRyHeight = true;
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) mItemView.getLayoutParams();
            int length = getItemCount();
            int height = length*param.height;
            LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) mRv.getLayoutParams();
            linearParam.height = height;
            mRv.setLayoutParams(linearParam);
        }
    }

    //点击回调的接口
    @SuppressLint("NewApi")
    public interface OnItemClickListener{
        /**
         * position is the adapter position at bind time; mContext is the context the adapter was
         * built with.
         */
        void onClick(int position,Context mContext);
        void onLongClick(int position);
    }

    /**
     * Only one listener is kept, and rows read the field when clicked, so replacing it also
     * affects rows already bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
