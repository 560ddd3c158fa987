/*
 * Adapts a List of Transactions to rows of reports_list_item, filling date, phone, sum and status
 * and colouring the status by its value. Row backgrounds depend on position, so the list reads as
 * one rounded block. getItemId returns each transaction's own ID, so click handlers get a database
 * key. getStringIdentifier is a standalone helper that looks up a string resource by name.
 */
package com.cylezo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylezo.db.Transactions;

import java.util.List;

public class ReportsListAdapter extends BaseAdapter{
	
    private Context mContext;
    /**
     * Reused for each of the four views in turn; after the last assignment it points at the status
     * view, which is then coloured.
     */
    private TextView mTextView;
    /**
     * Static, so every constructor call replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private List<Transactions> arrTrans;
    
    public ReportsListAdapter(Context _context, List<Transactions> _lst) 
    {
        mContext = _context;
        // The list is kept by reference, not copied.
        arrTrans = _lst;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View itemView = convertView;
        // A recycled row is reused as it is, and only a missing one is inflated.
        if(convertView==null)
            itemView = inflater.inflate(R.layout.reports_list_item, null);
        // set background by position in the list
        if(position==0)
        	itemView.setBackgroundResource(R.drawable.item_default_top);
        else if(position==arrTrans.size()-1) itemView.setBackgroundResource(R.drawable.item_default_bottom);
        else itemView.setBackgroundResource(R.drawable.item_default);
        Transactions tran = arrTrans.get(position);
        mTextView = (TextView) itemView.findViewById(R.id.item_date);
        mTextView.setText(tran.getDate());
        mTextView = (TextView) itemView.findViewById(R.id.item_phone);
        mTextView.setText(tran.getPhone());
        mTextView = (TextView) itemView.findViewById(R.id.item_sum);
        mTextView.setText(tran.getSum());
        mTextView = (TextView) itemView.findViewById(R.id.item_status);
        mTextView.setText(tran.getStatus());
        // red for NO, blue otherwise
        if(tran.getStatus().equals("NO")) mTextView.setTextColor(Color.RED);
        else mTextView.setTextColor(Color.BLUE);
        
        return itemView;
    }

	@Override
	public int getCount() {
		return arrTrans.size();
	}

	@Override
	public Transactions getItem(int position) {
		return arrTrans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return arrTrans.get(position).getID();
	}
	
	public static int getStringIdentifier(Context context, String name) 
    {
        // getIdentifier returns 0 when no string resource has that name.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
