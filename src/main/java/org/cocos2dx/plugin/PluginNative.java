/*
 * Exposes native Android services to the game by tag-based request and poll: opening URLs, reading
 * package name and version, detecting tablet screens, message boxes, saving an image to the
 * gallery, and a share chooser. The three request methods return at once; their outcomes land
 * later in per-kind maps keyed by the caller's integer tag, on the main thread (dialog clicks) or
 * in AsyncTask.onPostExecute. The matching get...ResultByTag methods read those maps and return -1
 * until an outcome exists. Every Android call goes through getActivity, which requires the
 * PluginWrapper context to be an Activity.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class PluginNative  {
    private boolean  debugMode              = false;
    
    /**
     * Maps the caller's tag to an outcome: 1 for the positive button, 0 for the negative one. A
     * later request with the same tag overwrites the earlier entry.
     */
    private HashMap<Integer, Integer> messageBoxResults     = new HashMap<Integer, Integer>();
    /**
     * Maps the caller's tag to 1 when the gallery insert returned a non-empty URI string, or 0
     * otherwise.
     */
    private HashMap<Integer, Integer> savePhotoResults      = new HashMap<Integer, Integer>();
    /**
     * Maps the caller's tag to 1 once the share chooser has been launched.
     */
    private HashMap<Integer, Integer> sharingDialogResults  = new HashMap<Integer, Integer>();
    
    public PluginNative(Context context) {
       
    }
    
    /**
     * Returns the PluginWrapper context cast to Activity, or logs and returns null when that
     * context is not an Activity.
     */
    private Activity getActivity() {
        Context context = PluginWrapper.getContext();
        if (!(context instanceof Activity)) {
            Log.e("PluginNative", "Invalid context!");
            context = null;
        }
        return (Activity) context;
    }
    
    public void openURL(String strUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        getActivity().startActivity(browserIntent);
    }
    
    public String getBundleId() {
        return getActivity().getPackageName();
    }
    
    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public String getBundleVersion() {
        String versionName = "";
        
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {}
        
        return versionName;
    }
    
    /**
     * Returns -1 when the package lookup throws NameNotFoundException.
     */
    public int getBundleVersionNumber() {
        int versionCode = -1;
        
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {}
        
        return versionCode;
    }
    
    public boolean isTablet() {
        // The masked screenLayout bits hold the size class (UNDEFINED 0, SMALL 1, NORMAL 2, LARGE
        // 3, XLARGE 4). Because these values are ordered, the >= LARGE test accepts both LARGE and
        // XLARGE.
        Context context = getActivity().getApplicationContext();
        
        // Large or extra-large screen size class
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Builds and shows the dialog on the main thread, as Android dialogs require. The caller
     * learns the choice only by polling getMessageBoxResultByTag with the "tag" it passed.
     */
    public void showMessageBox(final JSONObject parameters) {
        PluginWrapper.runOnMainThread(new Runnable() {
           @Override
           public void run() {
               String title = null;
               String message = null;
               String positiveButtonName = null;
               String negativeButtonName = null;
               
                // getString throws on a missing key, so reading stops at the first absent key.
                // That key and every later one stay null; for example, with no "negative" key the
                // three earlier strings are read and the negative name stays null.
                try {
                    title = parameters.getString("title");
                    message = parameters.getString("message");
                    positiveButtonName = parameters.getString("positive");
                    negativeButtonName = parameters.getString("negative");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
               
               AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

               // With cancelling off, back presses and outside touches do not dismiss the dialog,
               // so it closes only through a button that records a result.
               builder.setCancelable(false);
               builder.setTitle(title);
               builder.setMessage(message);

               // A null button name leaves that button out of the dialog.
               if (positiveButtonName != null) {
                   builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           try {
                               // The tag is read from the same JSON at click time, so a "tag" of
                               // "7" stores 1 under key 7.
                               String strTag = parameters.getString("tag");
                               if(strTag != null) {
                                   int tag = Integer.parseInt(strTag);
                                   messageBoxResults.put(tag, 1); 
                               }
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                   }); 
               }
               
               if (negativeButtonName != null) {
                 builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           try {
                               String strTag = parameters.getString("tag");
                               if(strTag != null) {
                                   int tag = Integer.parseInt(strTag);
                                   // The negative button records 0 under the parsed tag.
                                   messageBoxResults.put(tag, 0);
                               }
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                   });
               }
               
               AlertDialog dialog = builder.create();
               dialog.show();
           }
        });
    }
    
    /**
     * Returns -1 until a button has been clicked for this tag.
     */
    public int getMessageBoxResultByTag(int tag) throws JSONException {
        return messageBoxResults.containsKey(tag) ? messageBoxResults.get(tag) : -1;
    }
    
    /**
     * Reads "file" and "tag" on the calling thread. If either key is missing, the method returns
     * before any task starts, so that tag keeps reading -1.
     */
    public void saveImageToGallery(final JSONObject parameters) {
        String file = null;
        String strTag  = null;
        
            try {
                file = parameters.getString("file");
                strTag = parameters.getString("tag");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            
          // The decode and insert run in the background; the outcome is written under this tag in
          // onPostExecute.
          AsyncSaveImageToGallery task = new AsyncSaveImageToGallery(Integer.parseInt(strTag)); 
          task.execute(file);
    }
    
    /**
     * Returns 1 when the image was saved, 0 when the save failed, and -1 while pending or when no
     * save was started.
     */
    public int getSaveImageResultByTag(int tag) throws JSONException {
        return savePhotoResults.containsKey(tag) ? savePhotoResults.get(tag) : -1;
    }
    
    /**
     * "text", "file" and "link" are optional. Without "tag" the error is printed and nothing is
     * shared.
     */
    public void showSharingDialog(final JSONObject parameters) {
        String text = null;
        String file = null;
        String link = null;
        String strTag  = null;

        try {
            if(parameters.has("text")) { 
                text = parameters.getString("text");
            }
            
            if (parameters.has("file")) {
                file = parameters.getString("file");
            }
            
            if (parameters.has("link")) {
                link = parameters.getString("link");
            }
            
            strTag = parameters.getString("tag");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
           
        String shareText = null; 
        
        // Text and link are joined by a newline, so text "A" and link "B" give "A\nB". With only
        // one of them, that one is used; with neither, shareText stays null and no EXTRA_TEXT is
        // added.
        if(text != null && link != null) {
            shareText = text + "\n" + link;
        } else if(text != null) {
            shareText = text;
        } else if(link != null) {
            shareText = link;
        }
        
        // file may be null; the task then returns a null Uri and shares plain text only.
        AsyncShowShareDialog task = new AsyncShowShareDialog(Integer.parseInt(strTag), shareText);
        task.execute(file);
    }
    
    /**
     * Returns -1 until the chooser has been launched for this tag, then 1.
     */
    public int getSharingDialogResultByTag(int tag) throws JSONException {
        return sharingDialogResults.containsKey(tag) ? sharingDialogResults.get(tag) : -1;
    }

    public void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
    }

    public String getSDKVersion() {
        return "";
    }

    public String getPluginVersion() {
        return "1.0";
    }
    
    /**
     * Decodes the image file off the main thread and inserts it into the MediaStore image
     * collection with an empty title and description. The outcome is recorded under the tag.
     */
    private class AsyncSaveImageToGallery extends AsyncTask<String, Void, String> {
        private int _tag;
        
        public AsyncSaveImageToGallery(int tag) {
            this._tag = tag;
        }
        
        @Override
        protected String doInBackground(String... arguments) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // BitmapFactory.decodeFile returns null when the file cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(arguments[0], bmOptions);
            
            // A null or empty return from insertImage counts as failure in onPostExecute.
            return MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "", "");
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground. A null or empty result stores 0,
            // anything else stores 1.
            savePhotoResults.put(_tag, result == null || result.isEmpty() ? 0 : 1);
        }
    }
    
    /**
     * Copies the optional image into public storage in the background, then launches an
     * ACTION_SEND chooser on the main thread. The chooser carries the text, the image, or both.
     */
    private class AsyncShowShareDialog extends AsyncTask<String, Void, Uri> {
        private int _tag;
        private String _shareText;
        
        public AsyncShowShareDialog(int tag, String shareText) {
            this._tag = tag;
            this._shareText = shareText;
        }
        
        @Override
        protected Uri doInBackground(String... arguments) {
            Uri uri = null;
            // This is the "file" value passed by showSharingDialog; it is null when no file was
            // given.
            String imagePath = arguments[0];

            if(imagePath != null) {
                // Copy the image to public storage in a folder hidden from the media scanner
                File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File nomediaDir  = new File(externalDir, ".nomedia"); 
                nomediaDir.mkdirs();

                // The copy always has the same name, so each share overwrites the previous copy.
                String externalFilePath = nomediaDir + "/screenshot.jpg"; 
                
                try (FileOutputStream outStream = new FileOutputStream(externalFilePath);
                     FileInputStream inStream = new FileInputStream(imagePath)) {
                    // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the
                    // loop.
                    byte[] buf = new byte[1024];

                    int len;
                    while ((len = inStream.read(buf)) > 0) {
                        outStream.write(buf, 0, len);
                    }
                } catch (FileNotFoundException e){
                    e.printStackTrace();
                    // A missing source or a failed copy returns a null Uri, so onPostExecute falls
                    // back to a text/plain share.
                    return uri;
                } catch (IOException e) {
                    e.printStackTrace();
                    return uri;
                }            

                uri = Uri.fromFile(new File(externalFilePath));
            }

            return uri;
        }
        
        @Override
        protected void onPostExecute(Uri result) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

            if(_shareText != null) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, _shareText);
            }
            
           // The MIME type depends only on whether the copy succeeded: image/jpeg with the stream
           // attached, or text/plain.
           if(result != null) {
                sharingIntent.setType("image/jpeg");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, result);
            } else {
                sharingIntent.setType("text/plain");
            }  
           
             getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
             // Records 1 once the chooser has been started, whatever the user then picks.
             sharingDialogResults.put(_tag, 1);
        }
    }
}
