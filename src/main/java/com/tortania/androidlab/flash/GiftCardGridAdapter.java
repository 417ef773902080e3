/*
 * Feeds a list of GiftCard objects to a grid, one cell per card showing its brand name and logo.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GiftCardGridAdapter extends BaseAdapter {

    private Context context;
    private List<GiftCard> giftCards;
    private LayoutInflater layoutInflater;

    public GiftCardGridAdapter(Context context, List<GiftCard> giftCards){
        this.context = context;
        this.giftCards = giftCards;
    }
    @Override
    public int getCount() {
        return giftCards.size();
    }

    @Override
    public Object getItem(int i) {
        return giftCards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids follow list order rather than the card.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new giftcard_item cell with no parent and fills it from the card at
        // position i.
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View giftGridView;
        giftGridView = layoutInflater.inflate(R.layout.giftcard_item,null);
        TextView textView = giftGridView.findViewById(R.id.brandname);
        ImageView imageView = giftGridView.findViewById(R.id.giftlogo);
        textView.setText(giftCards.get(i).getBrand_NAME());
        // getLogo is used as a drawable resource id here.
        imageView.setImageResource(giftCards.get(i).getLogo());
        return giftGridView;
    }
}
