/*
 * Lists label/value pairs for one vehicle, such as those built by
 * VehicleDatabase.getVehicleDetails, one row per pair. Tapping any row opens VehicleActivity, and
 * neither the tapped row nor its data is passed along. Row height can be forced through itemHeight
 * before rows are created.
 */
package rto.information.india.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rto.information.india.R;
import rto.information.india.VehicleActivity;
import rto.information.india.model.VehicleDetail;

public final class VehicleAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<VehicleDetail> vehicles;
	/**
	 * Row height in pixels, applied only when above 80 and read only at holder creation: 0 (the
	 * default) or 60 keeps the layout's own height, while 120 sets it.
	 */
	public int itemHeight;

	public VehicleAdapter(List<VehicleDetail> vehicleDetails) {

		this.vehicles = vehicleDetails;
		this.itemHeight = 0;

	}

	@Override
	public final int getItemCount() {
		return this.vehicles != null ? this.vehicles.size() : 0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {

		View v = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.row_item_vehicle, viewGroup, false);

		return new VehicleViewHolder(v);

	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {

		VehicleViewHolder vehicleViewHolder = (VehicleViewHolder) viewHolder;

		// Guards positions past the end, which covers every position when the list is null.
		if (position >= getItemCount())
			return;

		VehicleDetail vehicleDetail = vehicles.get(position);

		// A null pair is skipped, leaving the row's earlier texts in place.
		if (vehicleDetail == null)
			return;

		vehicleViewHolder.keyView.setText(vehicleDetail.getKey());
		vehicleViewHolder.valueView.setText(vehicleDetail.getValue());

	}

	public final class VehicleViewHolder extends RecyclerView.ViewHolder {

		public TextView keyView;
		LinearLayout itemContainer;
		public TextView valueView;

		public VehicleViewHolder(View view) {

			super(view);
			this.keyView = view.findViewById(R.id.tvKey);
			this.valueView = view.findViewById(R.id.tvValue);

			this.itemContainer = view.findViewById(R.id.llItem);

			itemContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(v.getContext(), VehicleActivity.class);
					v.getContext().startActivity(i);
				}
			});

			if (itemHeight > 80) {
				view.getLayoutParams().height = itemHeight;
			}

		}

	}

}
