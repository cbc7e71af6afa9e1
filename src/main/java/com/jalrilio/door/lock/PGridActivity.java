/*
 * Shows a two-column grid of the drawables in ImageHelper.theme and records the one the user taps.
 * A tap stores its position as the door through PreferencesHelper, sets the result to RESULT_OK
 * and closes through onBackPressed, which reports whatever result holds. Leaving without a tap
 * reports 0, which is RESULT_CANCELED.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrilio.door.lock.common.ImageHelper;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;

public abstract class PGridActivity extends Activity
{
    private GridView mWallGrid;
    /**
     * Stays 0 until a cell is tapped.
     */
    int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doors);

        mWallGrid = (GridView)findViewById(R.id.grid_wall);
        mWallGrid.setNumColumns(2);
        mWallGrid.setAdapter(new GridAdapter(this));
        
        final PGridActivity context = this;
        mWallGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
                {
                    context.result = Activity.RESULT_OK;
                    // The grid position is stored as is, so it follows the same order as
                    // ImageHelper.theme.
                    PreferencesHelper.getInstance(context).setDoor(index);
                    onBackPressed();
                }
            });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void onBack(View view){
        onBackPressed();
    }

    
    @Override
    public void onBackPressed()
    {
        setResult(result);
        finish();
    }

    private class GridAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private int w, h;

        GridAdapter(Activity context)
        {
            this.mInflater = context.getLayoutInflater();
            // Width is the screen width divided by 2.1, so two cells fit across with room to
            // spare, and height is 1.2 times the width. On a 1080 px screen, 1080 / 2.1 = 514.28
            // gives 514, and 514 * 1.2 = 616.8 gives 616.
            w = (int)(LockUtils.ScreenUtil.getScreenWidth(context)/2.1f);
            h = (int)(w*1.2f);
        }

        @Override
        public int getCount()
        {
            return ImageHelper.theme.length;
        }

        @Override
        public Integer getItem(int position)
        {
        	return ImageHelper.theme[position];
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the view tag, so only new cells are inflated
            // and sized.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.layout_grid_zip, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.image.setBackgroundResource(getItem(position));
            return convertView;
        }

        private class ViewHolder
        {
            ImageView image;

            ViewHolder(View view)
            {
                image = (ImageView)view.findViewById(R.id.image);
            }
        }
    }
}
