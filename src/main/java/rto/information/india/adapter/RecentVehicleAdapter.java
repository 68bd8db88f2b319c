/*
 * Shows recently searched vehicles as rows of vehicle number and owner name, and hands a tapped
 * row's number back to the owning RecentFragment so it can search again. onBindViewHolder stores
 * each row's VehicleDetail as the tag of its container, and the click listener set up in the
 * holder reads that tag back. A row must therefore be bound before a click on it can start a
 * search.
 */
package rto.information.india.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rto.information.india.R;
import rto.information.india.fragment.RecentFragment;
import rto.information.india.model.VehicleDetail;

public final class RecentVehicleAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Fixed row height in pixels, applied only when positive; it is read when a holder is created,
	 * so changing it affects only rows inflated afterwards.
	 */
	public int itemHeight;
	private List<VehicleDetail> vehicles;
	RecentFragment listener;

	public RecentVehicleAdapter(List<VehicleDetail> vehicleDetails,
			RecentFragment recentFragment) {

		this.vehicles = vehicleDetails;
		this.itemHeight = 0;

		this.listener = recentFragment;

	}

	@Override
	public final int getItemCount() {
		// A null list is treated as zero rows.
		return this.vehicles != null ? this.vehicles.size() : 0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {

		View v = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.row_item_recent, viewGroup, false);

		return new RecentViewHolder(v);

	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {

		RecentViewHolder recentViewHolder = (RecentViewHolder) viewHolder;

		if (position >= getItemCount())
			return;

		VehicleDetail vehicleDetail = vehicles.get(position);

		// A null entry leaves the recycled row with the texts and tag from its previous binding.
		if (vehicleDetail == null)
			return;

		recentViewHolder.keyView.setText(vehicleDetail.getVehicleNumber());
		recentViewHolder.valueView.setText(vehicleDetail.getOwner_name());

		recentViewHolder.itemContainer.setTag(vehicleDetail);

	}

	public final class RecentViewHolder extends RecyclerView.ViewHolder {

		public TextView keyView;
		LinearLayout itemContainer;
		public TextView valueView;

		public RecentViewHolder(View view) {

			super(view);
			this.keyView = view.findViewById(R.id.tvKey);
			this.valueView = view.findViewById(R.id.tvValue);

			this.itemContainer = view.findViewById(R.id.llItem);

			itemContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A row that was never bound has no tag, so clicking it does nothing.
					if (v.getTag() != null) {
						VehicleDetail vehicleDetail = (VehicleDetail) v
								.getTag();

						listener.searchVehicle(vehicleDetail.getVehicleNumber());
					}
				}
			});

			if (itemHeight > 0) {
				view.getLayoutParams().height = itemHeight;
			}

		}

	}

}
