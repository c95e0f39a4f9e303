/*
 * Holds one folder's JPEG listing and its paging totals, and carries them between Android
 * components as a Parcelable. A constructor fixes the folder path and, in the three-argument form,
 * the page size; updateDirectory can change the page size later. indexDirectory then rescans the
 * disk, refills fichList, recomputes maxFiles, maxPages and maxWallPages, and sorts the list
 * newest first. The counts match the present page sizes only after indexDirectory has run with
 * them.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Classe Directory : Contient les detail sur le repertoire courant.
 * Lors de son chargement par le parcours des fichiers la liste des fichiers
 * est trie par rapport à la date du fichier la plus recente à la plus ancienne.
 */

public final class Directory implements Parcelable {

    public String smallPath;
    public final String dirPath;
    public ArrayList<Fichier> fichList= new ArrayList<Fichier>();
    public int maxFiles=0;
    public int maxPages=0;
    public int maxWallPages=0;
    public int itemPerPage;
    public int itemPerWallPage;


    Directory() {
        this.dirPath = "";
        this.smallPath="";
        this.itemPerPage=0;
        this.itemPerWallPage=0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    private Directory(Parcel in){
        this.dirPath = in.readString();
        this.smallPath = in.readString();
        this.fichList=new ArrayList<Fichier>();
        in.readTypedList(this.fichList, Fichier.CREATOR);
        this.maxFiles= in.readInt();
        this.itemPerPage=in.readInt();
        this.itemPerWallPage=in.readInt();
        this.maxPages=in.readInt();
        this.maxWallPages=in.readInt();
    }


    Directory(String dirPath) {
        this.dirPath = dirPath;
        this.smallPath="";
        this.itemPerPage=0;
        this.itemPerWallPage=0;
    }
    Directory(String dirPath,
              String smallPath,
              int itemPerPage) {
        this.dirPath = dirPath;
        this.smallPath = smallPath ;
        this.itemPerPage=itemPerPage;
        // A wall page is a square grid, so 4 items per page gives 16 per wall page.
        this.itemPerWallPage=itemPerPage*itemPerPage;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dirPath);
        dest.writeString(this.smallPath);
        dest.writeTypedList(this.fichList);
        dest.writeInt(this.maxFiles);
        dest.writeInt(this.itemPerPage);
        dest.writeInt(this.itemPerWallPage);
        dest.writeInt(this.maxPages);
        dest.writeInt(this.maxWallPages);
    }

    public static final Parcelable.Creator<Directory> CREATOR = new Parcelable.Creator<Directory>() {

        public Directory createFromParcel(Parcel in) {
            return new Directory(in);
        }

        public Directory[] newArray(int size) {
            return new Directory[size];
        }
    };

    public void updateDirectory(String smallPath, int itemPerPage) {
        this.smallPath=smallPath;
        this.itemPerPage=itemPerPage;
        this.itemPerWallPage=itemPerPage*itemPerPage;

    }
    /**
     * Requires itemPerPage and itemPerWallPage above zero, as the three-argument constructor or
     * updateDirectory sets them; the other two constructors leave them at zero, which the % steps
     * below cannot divide by.
     */
    public void indexDirectory(){
        File[] files = new File(dirPath).listFiles();
        this.fichList.clear();
        if (files != null) {
            int i = 0;
            while (i < files.length) {
                if (!files[i].isDirectory()) {
                    if (files[i].exists()) {
                        String fn = files[i].getName();
                        // on ignore les petites images existantes
                        if ((!fn.contains("small")) && (!fn.contains("._"))) {
                            // The extension test upper-cases the name and uses contains, so
                            // photo.jpeg and IMG.JPG both pass; both tokens are needed because
                            // .JPEG does not contain .JPG. The "small" test above is
                            // case-sensitive.
                            if ((fn.toUpperCase().contains(".JPG")) || (fn.toUpperCase().contains(".JPEG"))) {
                                this.fichList.add(new Fichier(files[i]));
                            }
                        }
                    }
                }
                i++;
            }
        }
        this.maxFiles = this.fichList.size();

        // Ceiling division: 25 files at 10 per page gives 25/10 = 2, plus 1 for the remainder 5,
        // so 3 pages; 5 files gives 0 plus 1; 0 files gives 0 pages.
        this.maxPages = 0;
        if (this.maxFiles >= this.itemPerPage) {
            this.maxPages = this.maxFiles / this.itemPerPage;
        }
        if (this.maxFiles % this.itemPerPage != 0) {
            this.maxPages += 1;
        }

        this.maxWallPages = 0;
        if (this.maxFiles >= this.itemPerWallPage) {
            this.maxWallPages = this.maxFiles / this.itemPerWallPage;
        }
        if (this.maxFiles % this.itemPerWallPage != 0) {
            this.maxWallPages += 1;
        }

        // Sorted after counting, using Fichier.compareTo, which puts the most recently modified
        // file first.
        Collections.sort(fichList);

    }
}
