/*
 * Collects the folders that hold JPEG pictures by walking a fixed set of storage roots, and
 * carries that list between Android components as a Parcelable. list fills dirList through the
 * recursive listDirectory, adding one Directory per folder where a picture name is found. The
 * parcel form writes and reads the same list with Directory.CREATOR.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

/* Liste les repertoires contenant des images.
* */
public class PicDir implements Parcelable {

    // Liste des repertoires à lister.
    /* Il faut permettre à l'utilisateur de
     * choisir les repertoires.
     * */
    public final ArrayList<Directory> dirList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(dirList);
    }

    /**
     * Rebuilds dirList in the same order writeToParcel wrote it.
     */
    private PicDir(Parcel source) {
        dirList = new ArrayList<>();
        source.readTypedList(dirList, Directory.CREATOR);
    }

    public static final Parcelable.Creator<PicDir> CREATOR = new Parcelable.Creator<PicDir>() {

        @Override
        public PicDir createFromParcel(Parcel source) {
            return new PicDir(source);
        }

        @Override
        public PicDir[] newArray(int size) {
            return new PicDir[size];
        }
    };

    public PicDir() {
        this.dirList = new ArrayList<>();
    }

    /**
     * Each call appends to dirList without clearing it, so calling it twice lists every folder
     * twice; roots that do not exist are skipped.
     */
    public void list() {
        listDirectory("/sdcard/DCIM/");
        listDirectory("/sdcard/Download/");
        listDirectory("/sdcard/Pictures/");

        listDirectory("/storage/extSdCard/DCIM/");
        listDirectory("/storage/extSdCard/Pictures/");
        listDirectory("/sdcard/WhatsApp/");
    }

    // Rechercher les images dans ce répertoire
    private void listDirectory(String path){
        // listFiles returns null for a missing or unreadable path, which ends the scan of that
        // path.
        File[] liste = (new File(path)).listFiles();
        if(liste != null) {
            for (int i = 0; i < liste.length; i++) {
                // The test is a substring match on the upper-cased name, so photo.jpg and a.JPEG
                // both match; at the first match the loop breaks, so a folder is added once and
                // later entries, including subfolders listed after it, are not visited.
                if (!liste[i].isDirectory()
                        && (liste[i].getName().toUpperCase().contains("JPG")
                                                || liste[i].getName().toUpperCase().contains("JPEG"))) {

                    // Eviter les thumbnail
                    if (liste[i].getParent().toUpperCase().contains("THUMBNAIL")) {
                        // Nous deja dans un repertoire conteneur de thumbnails
                        break;
                    }
                    Directory dir = new Directory(liste[i].getParent());
                    this.dirList.add(dir);
                    break;
                }
                else if( liste[i].isDirectory()) {
                    // Subfolders met before any picture are scanned recursively.
                    listDirectory(liste[i].getAbsolutePath());
                }
            }
        }
    }


}//class
