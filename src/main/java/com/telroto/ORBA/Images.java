/*
 * Builds a full-screen image gallery for one media record. On creation, processImageList reads a
 * comma-separated list of image names from column 10 of the record for MediaPhotoDetails.id and
 * turns each name into an Info object in the static imglist. That same list goes to a
 * GalleryAdapter on the ImageGallery, which then jumps to currentIndex. The header title shows the
 * position as "n of total". Tapping any item shows or hides the header, and the back button closes
 * the activity.
 */
package com.telroto.ORBA;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Images extends Activity
{
   static TextView title;
   RelativeLayout header;  
   /**
    * Static, so one list is shared by every instance; processImageList clears it before refilling,
    * and the adapter holds this same list object.
    */
   static ArrayList<Info> imglist = new ArrayList<Info>(); 
   ImageGallery gallery;
   /**
    * Only read here, to pick the first image shown; this activity never writes it.
    */
   static int currentIndex;
   /**
    * 0 means the header is visible and 1 means it is hidden; only the click listener changes it.
    */
   int nBarhideflag = 0;
   static int totalimg; 
   Handler handler = new Handler();
   
   public void processImageList()
   {
      imglist.clear();
      
      String images = null;
      
      DBAdapter db = new DBAdapter(this, Info.DBSYNC_ORBA);          
      db.open();
      // Only the first row is read; with no rows, images stays null and the gallery gets an empty
      // list.
      Cursor c = db.getMedia(MediaPhotoDetails.id);
      if(c.getCount() > 0)
      {
         if(c.moveToFirst())
        	 images = c.getString(10);
         
      }
      c.close();
      db.close();
      
      if(images != null)
      {
         // "a.jpg, b.jpg" splits into "a.jpg" and " b.jpg", and the trim gives "b.jpg"; an empty
         // string still yields one entry with an empty name.
         String imageList[] = images.split(",");
         
         for(int i=0;i<imageList.length;i++)
         {
            Info obj = new Info();
            obj.setImageName(imageList[i].trim());         
            imglist.add(obj);
         }
      }
      totalimg = imglist.size();
   }
   
   @Override public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.image_gallery);
      
      processImageList();
      
      title = (TextView)findViewById(R.id.images_title);
      header = (RelativeLayout)findViewById(R.id.images_header);
      gallery = (ImageGallery)findViewById(R.id.img_gallery);
      gallery.setAdapter(new GalleryAdapter(this, imglist));
            
      // tapping the gallery toggles the header bar
      gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {   
         public void onItemClick(AdapterView<?> parent, View v, int position, long id)
         {             
            Log.e("Current Position", ""+position);
            if(nBarhideflag == 0)
            {    
               nBarhideflag = 1;
               header.setVisibility(View.GONE);
            }
            else if(nBarhideflag == 1)
            {
               nBarhideflag = 0;
               header.setVisibility(View.VISIBLE);
            }
         }
      });
      
      gallery.setSelection(currentIndex);
      // With currentIndex 2 and 5 images the title reads "3 of 5".
      title.setText((gallery.getSelectedItemPosition() + 1) + " of " + totalimg);
      Button bck = (Button) findViewById(R.id.menuLauncherBtn);
      bck.setOnClickListener(new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {	
  			Images.this.finish();
  		}
      });
   }
}
