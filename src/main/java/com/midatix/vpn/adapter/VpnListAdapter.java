/*
 * Shows a list of VPN server configs as RecyclerView rows, each with an icon, a line name and a
 * check mark on the row whose linename equals that of the config passed in as currently used. The
 * list and the current config come in through the constructor. setVpnConfigList swaps the list
 * without notifying the RecyclerView, so the caller has to call a notify method for the rows to
 * redraw. Row taps go to the OnItemClickListener with the row's position at tap time.
 */
package com.midatix.vpn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.vpn.R;
import com.midatix.vpn.bean.VpnConfig;

import java.util.List;

public class VpnListAdapter extends RecyclerView.Adapter<VpnListAdapter.ViewHolder> {
    private Context context;
    private List<VpnConfig> vpnConfigList;
    /**
     * Only its linename is compared, so a different object with the same name still shows as
     * selected; null marks no row.
     */
    private VpnConfig curUsingVpnConfig;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VpnListAdapter(Context context, List<VpnConfig> vpnConfigList, VpnConfig curUsingVpnConfig,
                          OnItemClickListener onItemClickListener) {
        this.context = context;
        this.vpnConfigList = vpnConfigList;
        this.curUsingVpnConfig = curUsingVpnConfig;
        this.onItemClickListener = onItemClickListener;
    }

    public void setVpnConfigList(List<VpnConfig> vpnConfigList) {
        this.vpnConfigList = vpnConfigList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vpn_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // position indexes vpnConfigList directly, so the list must not change size without a
        // notify call, or get can throw.
        VpnConfig vpnConfig = vpnConfigList.get(position);
        holder.icon.setImageResource(vpnConfig.getIconResource());
        holder.name.setText(vpnConfig.linename);
        boolean isCurrent = curUsingVpnConfig != null && vpnConfig.linename.equals(curUsingVpnConfig.linename);
        holder.selected.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays right after rows move; during a layout pass it can be
                // RecyclerView.NO_POSITION (-1), which the listener receives as is.
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return vpnConfigList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView selected;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.vpn_icon);
            name = (TextView) itemView.findViewById(R.id.vpn_name);
            selected = (ImageView) itemView.findViewById(R.id.vpn_selected);
        }
    }
}
