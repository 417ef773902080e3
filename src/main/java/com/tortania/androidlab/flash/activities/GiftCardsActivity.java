/*
 * Walks the user through choosing a gift card in steps: first a country from a fixed grid, then a
 * brand for that country read from the bundled brands.json, then the brand's amounts shown as a
 * horizontal row together with the payment pane. Each step is shown by making panes visible or
 * gone. Tapping the bar for the selected country or product goes back one step. The click
 * listeners share currentCountry, cards, selected_giftCard and productAmounts. brand_Object is
 * read once in onCreate and is then used by set_cardGrid every time a country is picked.
 */
package com.tortania.androidlab.flash.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortania.androidlab.flash.BaseActivity;
import com.tortania.androidlab.flash.Country;
import com.tortania.androidlab.flash.GiftCard;
import com.tortania.androidlab.flash.GiftCardGridAdapter;
import com.tortania.androidlab.flash.GridViewCustomAdapter;
import com.tortania.androidlab.flash.ProductAmount;
import com.tortania.androidlab.flash.ProductAmountAdaptor;
import com.tortania.androidlab.flash.R;
import com.tortania.androidlab.flash.appUtility.JsonOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardsActivity extends BaseActivity {

    /**
     * The grid shows these in array order, so a tapped position indexes this array directly.
     * set_cardGrid looks each country up in brands.json by its getName() value.
     */
    private Country [] featuredCountries={
            new Country(2, "India", R.drawable.flag_india, "IN", "Indian Rupee", "INR", 91, 10),
            new Country(3, "Bangladesh", R.drawable.flag_bangladesh, "BD", "Bangladeshi Taka", "BDT", 880, 10),
            new Country(8, "Pakistan", R.drawable.flag_pakistan, "PK", "Pakistani Rupee", "PKR", 92, 10),
            new Country(5, "Nepal", R.drawable.flag_nepal, "NP", "Nepalese Rupee", "NPR", 977,10),
            new Country(6, "Sri Lanka", R.drawable.flag_sri_lanka, "LK", "Sri Lankan Rupee", "LKR", 94,9),
            new Country(9, "Philippines", R.drawable.flag_philippines, "PH", "Philippine Peso", "PHP", 63,10)
    };
    /**
     * Holds one inflated row per amount and is placed as the single child of cardscrollview.
     */
    LinearLayout cardamountpane;
    HorizontalScrollView cardscrollview;
    Bundle bundle;
    private ImageView activityIcon;
    EditText edt_amount,edt_beneficiary_mobile,edt_receipt_mobile;
    private GiftCard selected_giftCard;
    LinearLayout llcountryFlagPane,llgiftCardPane,paymentpane;

    RelativeLayout rlselectedCountryPane,selectedproductpane;
    GridView flag_Grid,card_Grid;
    ImageView img_selectedFlag,img_selectedproduct;
    TextView txt_country_name, txt_change_country,txt_productName,txt_change_product;

    private TextView activityName;
    private Country currentCountry;
    private ArrayList<Country> countryList;

    private List<GiftCard> cards;
    private List<ProductAmount> productAmounts;
   JsonOperation jsono;
    JSONObject brand_Object;
    JSONArray brand_Array;
    GridViewCustomAdapter gridViewCustomAdapter;
    GiftCardGridAdapter giftCardGridAdapter;
    ProductAmountAdaptor productAmountAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_cards);
        super.onCreateDrawer();

        activityIcon= findViewById(R.id.ipayheaderactivityIcon);
        activityName= findViewById(R.id.ipayheaderactivityName);
        // pos comes from the "pos" extra, or is 1 when the intent has no extras (getInt gives 0 if
        // the bundle lacks the key). It indexes navMenuTitles and icons for the header.
        bundle=getIntent().getExtras();
        Integer pos;
        if(bundle!=null){
            pos=bundle.getInt("pos");}
        else {
            pos=1;
        }

        activityName.setText(navMenuTitles[pos]);
        activityIcon.setImageResource(icons.getResourceId(pos,-1));
        rlselectedCountryPane= findViewById(R.id.giftcardselectedcountrypane);
        selectedproductpane= findViewById(R.id.selectedproductpane);
        llcountryFlagPane= findViewById(R.id.llidgiftcardrechargecontainer);
        llgiftCardPane= findViewById(R.id.llidgiftcardcardcontainer);

        flag_Grid= findViewById(R.id.giftcardgridviewcountryflag);
        card_Grid= findViewById(R.id.giftcardgridviewgiftcard);
        img_selectedFlag= findViewById(R.id.giftcardselectedCountryFlag);
        txt_country_name= findViewById(R.id.giftcardselectedCountryName);
        txt_change_country= findViewById(R.id.giftcardchangeSelectedCountry);
        img_selectedproduct= findViewById(R.id.selectedproductimage);
        txt_productName= findViewById(R.id.selectedproductname);
        txt_change_product= findViewById(R.id.selectedproductchange);
        cardscrollview= findViewById(R.id.cardscrollview);
        cardamountpane=findViewById(R.id.cardamountpane);
        paymentpane= findViewById(R.id.paymentpane);

        edt_amount= findViewById(R.id.giftcardselectedamount);
        edt_beneficiary_mobile= findViewById(R.id.giftcardmobileNumber);
        edt_receipt_mobile= findViewById(R.id.giftcardreceiptNumber);

        // Starting state: only the flag grid is visible; llgiftCardPane keeps its layout
        // visibility until a country is picked.
        llcountryFlagPane.setVisibility(View.VISIBLE);
        rlselectedCountryPane.setVisibility(View.GONE);
        selectedproductpane.setVisibility(View.GONE);
        cardscrollview.setVisibility(View.GONE);
        paymentpane.setVisibility(View.GONE);

        // All grid setup and listeners sit in this try, so if brands.json cannot be read or
        // parsed, the exception is dropped and none of them are attached.
        try {
            jsono = new JsonOperation(this);
            // The top-level keys are country names; each value is an array of brand objects with
            // "name", "logo" and "amounts".
            brand_Object=new JSONObject(jsono.read_json_fromAsset("brands.json"));
            gridViewCustomAdapter=new GridViewCustomAdapter(this,featuredCountries);// for country grid of gift cards
            flag_Grid.setAdapter(gridViewCustomAdapter);
            flag_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Sets currentCountry before set_cardGrid runs, since set_cardGrid reads it to
                    // pick the brands.
                    set_CurrentCountry(featuredCountries[position]);
                    llcountryFlagPane.setVisibility(View.GONE);
                    rlselectedCountryPane.setVisibility(View.VISIBLE);
                    img_selectedFlag.setImageResource(currentCountry.getFlag());
                    txt_country_name.setText(currentCountry.getName());
                    set_cardGrid();
                }
            });
            rlselectedCountryPane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the country and hiding the brand grid returns to the first step;
                    // the next country tap rebuilds cards.
                    set_CurrentCountry(null);
                    llgiftCardPane.setVisibility(View.GONE);
                    rlselectedCountryPane.setVisibility(View.GONE);
                    llcountryFlagPane.setVisibility(View.VISIBLE);
                }
            });
            card_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                   // i indexes cards, which set_cardGrid built in the same order it handed to the
                   // adapter.
                   selected_giftCard=cards.get(i);
                    Log.d("id",selected_giftCard.getId()+"");
                    Log.d("country_ID",selected_giftCard.getCountry_ID()+"");
                    Log.d("country_NAME",selected_giftCard.getCountry_NAME());
                    Log.d("brand_NAME",selected_giftCard.getBrand_NAME());
                    Log.d("logo",selected_giftCard.getLogo()+"");
                    Log.d("amount_LIST",selected_giftCard.getAmount_LIST().toString());

                    selectedproductpane.setVisibility(View.VISIBLE);
                    rlselectedCountryPane.setVisibility(View.GONE);
                    llgiftCardPane.setVisibility(View.GONE);
                    img_selectedproduct.setImageResource(selected_giftCard.getLogo());
                    txt_productName.setText(selected_giftCard.getBrand_NAME());
                    productAmounts=new ArrayList<ProductAmount>();
                    JSONArray amount_LIST=selected_giftCard.getAmount_LIST();
                    try{
                        // Each amount needs an int "amount" plus "country", "currency" and
                        // "abbreviation". A missing key throws a JSONException, the empty catch
                        // swallows it, and the rest of the handler is skipped.
                        for(int j = 0; j < amount_LIST.length(); j++){
                            Log.d("J Loop",""+j );
                            JSONObject jsonObject = amount_LIST.getJSONObject(j);
                            productAmounts.add(new ProductAmount(jsonObject.getInt("amount"),jsonObject.getString("country"),jsonObject.getString("currency"),jsonObject.getString("abbreviation")));
                        }

                        Log.d("productAmounts.size", productAmounts.size()+"");
                        // Old rows are cleared so that choosing another brand does not stack rows.
                        // cardamountpane is also removed from the scroll view, because adding a
                        // view that still has a parent throws IllegalStateException.
                        cardamountpane.removeAllViews();
                        cardscrollview.removeAllViews();


                        if (productAmounts.size()>0)
                        {cardscrollview.setVisibility(View.VISIBLE);
                            paymentpane.setVisibility(View.VISIBLE);
                        for (int k = 0; k <productAmounts.size(); k++) {
                            Log.d("K Loop",""+k);
                            LayoutInflater li=LayoutInflater.from(GiftCardsActivity.this);
                            // Inflated with attachToRoot false, so it takes cardamountpane's
                            // layout params but is added by the explicit addView below.
                            View v=li.inflate(R.layout.productamountitem, cardamountpane, false);
                            TextView txt_country = v.findViewById(R.id.productamountcountry);
                            TextView txt_amount= v.findViewById(R.id.productamountamount);
                            TextView txt_abrivation= v.findViewById(R.id.productamountabrivation);
                            TextView txt_currency= v.findViewById(R.id.productamountcurrency);

                            txt_country.setText(productAmounts.get(k).getCountry());
                            txt_amount.setText(productAmounts.get(k).getAmount()+"");
                            txt_abrivation.setText(productAmounts.get(k).getAbbreviation());
                            txt_currency.setText(productAmounts.get(k).getCurrency());

                            // Each row's tag is its amount as text, e.g. amount 500 gives tag
                            // "500".
                            v.setTag(productAmounts.get(k).getAmount() + "");
                            cardamountpane.addView(v);


                        }
                            // Re-attached once, after all rows are in, as the scroll view's only
                            // child.
                            cardscrollview.addView(cardamountpane);
                            int childCount=cardamountpane.getChildCount();
                            Log.d("childCount", childCount+"");
                        }else {

                            // With no amounts, the row area stays hidden; paymentpane is not
                            // changed here.
                            productAmounts.clear();
                            cardscrollview.setVisibility(View.GONE);
                        }
                        }catch (Exception e){}

                }
            });

            // Goes back from the product to the brand grid. currentCountry and cards are kept, so
            // the same brands are shown again.
            selectedproductpane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hide products details
                    selectedproductpane.setVisibility(View.GONE);
                    rlselectedCountryPane.setVisibility(View.VISIBLE);
                    llgiftCardPane.setVisibility(View.VISIBLE);
                    //Hide amounts and payment
                    productAmounts.clear();
                    cardscrollview.setVisibility(View.GONE);
                    paymentpane.setVisibility(View.GONE);
                    selectedproductpane.setVisibility(View.GONE);
                }
            });
        }catch (Exception e)
        {

        }



    }

    private void set_CurrentCountry(Country country){
        this.currentCountry=country;
    }

    /**
     * Builds cards for currentCountry and shows them in the brand grid, so currentCountry must be
     * set first. Each brand entry becomes a GiftCard whose id is its index in the array. The
     * "logo" text is resolved to a drawable id, and getIdentifier returns 0 when no drawable has
     * that name. A country absent from brands.json gets an empty list and an empty grid.
     */
    private void set_cardGrid(){
        try{
            llgiftCardPane.setVisibility(View.VISIBLE);
            cards=new ArrayList<GiftCard>();
            if(brand_Object.has(currentCountry.getName())){
                brand_Array=brand_Object.getJSONArray(currentCountry.getName());
                for(int i=0;i<brand_Array.length();i++){
                    JSONObject jsonObject=brand_Array.getJSONObject(i);
                    Log.d("logo name" ,jsonObject.getString("logo"));
                    int resources_id=getResources().getIdentifier(jsonObject.getString("logo"), "drawable",getPackageName());
                    cards.add(new GiftCard(i,currentCountry.getId(),currentCountry.getName(),jsonObject.getString("name")
                    ,resources_id,jsonObject.getJSONArray("amounts")));

                }
            }else {
                cards=new ArrayList<GiftCard>();
            }

            // A new adapter is made on each call, so the grid always shows the list just built.
            giftCardGridAdapter=new GiftCardGridAdapter(this,cards);
            giftCardGridAdapter.notifyDataSetChanged();

            card_Grid.setAdapter(giftCardGridAdapter);

        }catch (Exception e){
            // Any JSON failure while building the list is logged, and the grid keeps whatever
            // adapter it had before.
            Log.e("set_cardGrid",e.getMessage());
        }
    }


}
