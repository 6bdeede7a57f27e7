/*
 * Shows a modal dialog with a grid of check boxes, one per entry of the first good list held by
 * the application, and writes the picked entries into a caller's TextView. Each box's listener
 * adds or removes its entry in shanchang, a comma-joined string that the adapter and the dialog
 * share, and the confirm button reads that string. Confirming with nothing picked only shows a
 * toast and leaves the dialog open. Cancel dismisses it without touching the TextView.
 */
package com.zenrira.dddh.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.city.view.WrapHeightGridView;

import java.util.List;

public class ChoiceTCDialog implements View.OnClickListener {
	Context context;
	TextView textView;
	private Dialog dialog;
	private WrapHeightGridView gridView;// 时长多选按钮
	private List<String> goodList;
	/**
	 * Comma-joined picked entries in pick order; it starts empty so the confirm check sees no
	 * selection until a box is checked.
	 */
	private String shanchang;
	private ChoiceAdapter adapter;

	public ChoiceTCDialog(Context con, TextView textView) {
		context = con;
		shanchang = "";
		this.textView = textView;
		goodList = DrinkApplication.getInstance().getTotalList().get(0)
				.getGoodList();
		dialog = new Dialog(context, R.style.dialog);
		// Outside touches are ignored, so the dialog closes through its two buttons or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		// The content view has to be set before the findViewById calls below, which look up views
		// inside this layout.
		dialog.setContentView(R.layout.choice_tc_dialog);

		dialog.findViewById(R.id.hour_cencel).setOnClickListener(this);
		dialog.findViewById(R.id.hour_sure).setOnClickListener(this);
		gridView = (WrapHeightGridView) dialog.findViewById(R.id.choice_grid);

		adapter = new ChoiceAdapter(con);
		gridView.setAdapter(adapter);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hour_cencel:
			dialog.dismiss();
			break;
		case R.id.hour_sure:
			// An empty selection only shows a toast, and the dialog stays open for another try.
			if (shanchang.length() == 0) {
				ToastShow("请选择服务时长");
			}
			if (shanchang.length() > 0) {
				textView.setText(shanchang);
				// On success the TextView gets the joined list, such as "1h,2h", and is recolored
				// to bg_color.
				textView.setTextColor(context.getResources().getColor(
						R.color.bg_color));
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void ToastShow(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	class ChoiceAdapter extends BaseAdapter {

		Context mContext;

		public ChoiceAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return goodList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// New rows get a ViewHolder stored as the view's tag, and recycled rows fetch it back
			// from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gray_check, parent, false);
				mViewHolder = new ViewHolder();
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
			mViewHolder.check_box.setText(goodList.get(position));
			// A fresh listener is bound on every call, so the position it captures matches the row
			// this view now shows.
			mViewHolder.check_box
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								Log.d("LOG","checkbox----" + goodList.get(position));
								// The first pick is stored bare and later picks are appended after
								// a comma. For example, "1h" then "2h" gives "1h,2h". Items are
								// matched whole, so "1h" is not found inside "11h".
								if (shanchang == null || shanchang.length() == 0 || shanchang.equals("")) {
									shanchang = goodList.get(position);
								}else if (("," + shanchang + ",").indexOf("," + goodList.get(position) + ",") == -1) {
									shanchang = shanchang + "," + goodList.get(position);
								}
							}else{
								// Unchecking removes the whole item with one of its commas.
								String joined = ("," + shanchang + ",").replace("," + goodList.get(position) + ",", ",");
								shanchang = joined.length() > 1 ? joined.substring(1, joined.length() - 1) : "";
							}
							Log.d("LOG","---shanchang---" + shanchang);
						}
					});
			return convertView;
		}

		class ViewHolder {
			CheckBox check_box;
		}
	}
}
