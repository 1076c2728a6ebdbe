/*
 * Supplies RecyclerView rows for an array of asset entry names, each showing the name and an icon
 * chosen from what MainUtils.lastName returns for it. Row views are inflated from a layout looked
 * up by name. onCreateViewHolder keeps the last inflated row and the parent RecyclerView so the
 * first bind can size the RecyclerView to item height times item count. Taps and long taps on a
 * row are forwarded, with the row's position, to the single OnItemClickListener set by
 * setOnItemClickListener, which WwwActivity uses to act on the entry.
 */
package com.elnodex.dev.www;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnodex.dev.MainUtils;

class WwwFilesRecyclerViewAdapter extends RecyclerView.Adapter<WwwFilesRecyclerViewAdapter.WwwViewHolder> {
    /**
     * 文件名数组
     */
    private String[] path = null;
    /**
     * Used for inflating rows and resolving resources by name, and passed on to the listener's
     * onClick.
     */
    private Context mContext;//上下文
    /**
     * 设置监听事件
     */
    private OnItemClickListener listener;
    /**
     * 标识是否重新计算过RecyclerView的高度
     */
    private boolean isCalculationRyHeight;
    /**
     * 保存RecyclerView的引用
     */
    private RecyclerView mRv;
    /**
     * Holds the most recently inflated row, and only its layout params are read, as the height of
     * one item.
     */
    private View mItemView;
    /**
     * 创造构造方法
     *
     * @param mContext 上下文
     * @param path     文件名数组
     */
    public WwwFilesRecyclerViewAdapter(Context mContext, String[] path) {
        this.mContext = mContext;
        this.path = path;
        // path.length is read at once, so a null array throws here; the array must not be null.
        Log.e("break", "recyclerview数量" + this.path.length);
    }
    @Override
    public WwwViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    //这个方法根据布局文件创建条目视图
        mItemView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("recyclerview_view_www", "layout", mContext.getPackageName()), parent, false);
        // The parent here is the RecyclerView itself, kept so its height can be set during
        // binding.
        mRv = (RecyclerView) parent;
        WwwViewHolder viewHolder = new WwwViewHolder(mItemView);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(WwwViewHolder holder, final int position) {
        //绑定特定位置的条目
        //在进行绑定之前，需要进行一次mRv的大小计算
        setRecyclerViewHeight();
        Log.e("break", "文件名：" + path[position] + "   " + MainUtils.lastName(path[position])+"   "+position);

        //根据文件后缀设置图标
        String lastName = MainUtils.lastName(path[position]);
        // Cases compare with String.equals, so an ending returned in a different letter case than
        // listed falls to the nofind icon.
        switch (lastName) {
            // "/" is the folder marker, the same value WwwActivity treats as a folder.
            case "/":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("filefold", "mipmap", mContext.getPackageName()));
                break;
            case ".zip":
            case ".rar":
            case ".7z":
            case ".ar":
            case ".bz":
            case ".car":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("zip", "mipmap", mContext.getPackageName()));
                break;
            // Video endings, and ".gif" below, get their own icons here, but WwwActivity has no
            // case for them, so tapping such an entry opens ConfigFileActivity.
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
            case ".video":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("mp4", "mipmap", mContext.getPackageName()));
                break;
            case ".gif":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("gif", "mipmap", mContext.getPackageName()));
                break;
            case ".png":
            case ".bmp":
            case ".jpeg":
            case ".jpg":
            case ".webp":
            case ".svg":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("png", "mipmap", mContext.getPackageName()));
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
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("mp3", "mipmap", mContext.getPackageName()));
                break;
            case ".xml":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("xml", "mipmap", mContext.getPackageName()));
                break;
            case ".txt":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("txt", "mipmap", mContext.getPackageName()));
                break;
            case ".ppt":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("ppt", "mipmap", mContext.getPackageName()));
                break;
            case ".pdf":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("pdf", "mipmap", mContext.getPackageName()));
                break;
            case ".excel":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("excel", "mipmap", mContext.getPackageName()));
                break;
            case ".doc":
            case ".word":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("word", "mipmap", mContext.getPackageName()));
                break;
            case ".exe":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("exe", "mipmap", mContext.getPackageName()));
                break;
            case ".3d":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("d3", "mipmap", mContext.getPackageName()));
                break;
            case ".bat":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("code", "mipmap", mContext.getPackageName()));
                break;
            case ".html":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("html", "mipmap", mContext.getPackageName()));
                break;
            case ".sql":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("sql", "mipmap", mContext.getPackageName()));
                break;
            case ".css":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("css", "mipmap", mContext.getPackageName()));
                break;
            case ".js":
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("js", "mipmap", mContext.getPackageName()));
                break;
            // Any ending not listed above gets the nofind icon.
            default:
                holder.ivImg.setImageResource(mContext.getResources().getIdentifier("nofind", "mipmap", mContext.getPackageName()));
                break;
        }
        holder.textView.setText(path[position]);

        // The listener receives the position captured at bind time, and listener is read only when
        // clicked, so setting it after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position, mContext);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(position);
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });

    }
    @Override
    public int getItemCount() {
        //获取数组长度
        return path.length;
    }
    /**
     * This is an inner, non-static class so it can use the adapter's mContext to resolve the
     * "rv_img" and "rv_file" ids by name.
     */
    class WwwViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView ivImg;
        public WwwViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(mContext.getResources().getIdentifier("rv_img", "id", mContext.getPackageName()));
            textView = itemView.findViewById(mContext.getResources().getIdentifier("rv_file", "id", mContext.getPackageName()));
        }
    }
    /**
     * 为RecyclerView配置高度
     * 这个方法也会根据RecyclerView的数量进行调整
     * isCalcaulationRyHeight默认为false，那就是没有计算过的意思
     * 这个方法先进行一次计算，使其固定位置
     */
    private void setRecyclerViewHeight() {
        // Guarded twice: by the flag so the work happens once, and by mRv so nothing is done
        // before a row has been created.
        if (!isCalculationRyHeight) {
            if (mRv != null) {
                //控制RecyclerView的高度，解决父类布局是LinearLayout不能滑动的问题
                isCalculationRyHeight = true;//表示已经计算过了



                /**
                 * 获取RecyclerView数目个数，设置总高度
                 */


                //获取到RecyclerView.LayoutParams
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mItemView.getLayoutParams();
                //获取RecyclerView数目
                int itemCount = getItemCount();
                //设置控件高度为单个RecyclerView高度乘以RecyclerView数目
                int totalHeight = (layoutParams.height) * itemCount;
                //需要动态的去设置RecyclerView的高度，防止其显示不全的问题;
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mRv.getLayoutParams();
                layoutParams1.height = totalHeight;
                //设置元素高度
                mRv.setLayoutParams(layoutParams1);


            }
        }

    }
    //设置监听接口
    public interface OnItemClickListener {
        /**
         * Receives the adapter's context along with the position, and the position indexes the
         * array given to the constructor.
         */
        void onClick(int position, Context mContext);//点击事件

        void onLongClick(int position);//长点击事件
    }
    /**
     * 设置将activity的监听点击接口注入进来
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only one listener is held, so a new call replaces the previous one, and null stops
        // clicks from being forwarded.
        this.listener = listener;
    }
}
