package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one row per ProductAmount with its country, amount, abbreviation and currency. The list is
 * held, not copied, so changes made outside appear after notifyDataSetChanged.
 */
public class ProductAmountAdaptor extends BaseAdapter {
	List<ProductAmount> amountList;
	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * Constructor for ProductAmountAdaptor.
	 * 
	 * @param context
	 *            this will be the activity context
	 * @param amountList
	 *            this a list of product amounts.
	 */
	public ProductAmountAdaptor(Context context, List<ProductAmount> amountList) {
		this.context = context;
		this.amountList = amountList;
	}

	/**
	 * Returns number of items in the data-set.
	 * 
	 * @return size of the data-set.
	 */
	@Override
	public int getCount() {
		return amountList.size();
	}

	/**
	 * Returns the item at position 'i' in the data-set.
	 * 
	 * @param i
	 *            item index.
	 * @return object at that index.
	 */
	@Override
	public Object getItem(int i) {
		return amountList.get(i);
	}

	/**
	 * Returns the id of the item at position 'i' in the data-set.
	 * 
	 * @param i
	 *            item index.
	 * @return id of the item at that index.
	 */
	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not follow items if the list changes.
		return i;
	}

	/**
	 * Returns the view at index 'i'. A new view is inflated on every call
	 * and filled with the product amount at that index.
	 * 
	 * @param i
	 *            index at which view is required.
	 * @param view
	 *            view object.
	 * @param viewGroup
	 *            parent view group.
	 * @return view object that needs to be displayed at index i.
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// A new view is inflated on every call and the passed-in view is ignored, so rows are
		// never recycled.
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout params declared on the XML root element.
		view = layoutInflater.inflate(R.layout.productamountitem, null);
		TextView txt_country = view
				.findViewById(R.id.productamountcountry);
		TextView txt_amount = view
				.findViewById(R.id.productamountamount);
		TextView txt_abrivation = view
				.findViewById(R.id.productamountabrivation);
		TextView txt_currency = view
				.findViewById(R.id.productamountcurrency);
		txt_country.setText(amountList.get(i).getCountry());
		// The trailing space separates the amount from the abbreviation shown beside it.
		txt_amount.setText(amountList.get(i).getAmount() + " ");
		txt_abrivation.setText(amountList.get(i).getAbbreviation());
		txt_currency.setText(amountList.get(i).getCurrency());

		return view;
	}
}
