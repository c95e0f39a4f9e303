/*
 * Wraps one image File and formats its name, size and modification date for display. It orders
 * instances newest first for Directory's sort and parcels the File through its Serializable form.
 */
package com.nordavex.wifipicturebrowserpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe Fichier : Contient les detail sur le fichier courant.
 * Implements comparable pour classement par date.
 */

public final class Fichier implements Comparable<Fichier>,Parcelable {

    public final File fichFile;

    /**
     * Picks a unit by binary thresholds and rounds to two decimals: 1536 bytes gives 1536/1024 =
     * 1.5, times 100 = 150, rounded and divided back to 1.5, so " 1.5 Kb"; getFichSize trims the
     * leading space.
     */
    private static String size(long nbOctet) {
        String size = "";
        String symbol = "";

        if (nbOctet < 1024) {
            symbol = "bytes";
            size = " " + nbOctet;
        }
        if ((nbOctet >= 1024) && (nbOctet < 1048576)) {
            symbol = "Kb";
            size = " " + Math.round(nbOctet / 1024.0 * Math.pow(10, 2)) / Math.pow(10, 2);
        }
        if ((nbOctet >= 1048576) && (nbOctet < 1073741824)) {
            symbol = "Mb";
            size = " " + Math.round(nbOctet / 1048576.0 * Math.pow(10, 2)) / Math.pow(10, 2);
        }
        if (nbOctet >= 1073741824) {
            symbol = "Gb";
            size = " " + Math.round(nbOctet / 1073741824.0 * Math.pow(10, 2)) / Math.pow(10, 2);
        }

        size = size + " " + symbol;
        return size;
    }

    /**
     * Formats with the device's default locale and time zone, so the same file can render
     * differently on other devices.
     */
    private static String date(long milisecond) {
        Date dateFile = new Date(milisecond);
        String dateFormat = "EEE, d MMM yyyy HH:mm:ss z";
        SimpleDateFormat sdf =
                new SimpleDateFormat(dateFormat);
        return sdf.format(dateFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.fichFile);
    }

    public static final Parcelable.Creator<Fichier> CREATOR = new Parcelable.Creator<Fichier>() {

        public Fichier createFromParcel(Parcel in) {
            return new Fichier(in);
        }

        public Fichier[] newArray(int size) {
            return new Fichier[size];
        }
    };

    private Fichier(Parcel in) {
        this.fichFile = (File) in.readSerializable();
    }
    Fichier(File fichFile) {
        this.fichFile = fichFile;
    }

    public String getFichName() {
        return fichFile.getName();
    }

    /**
     * The "small" prefix is the same marker indexDirectory uses to skip these derived images when
     * listing a folder.
     */
    public String getFichNameSmall() {
        return "small" + fichFile.getName();
    }

    public String getFichSize() {
        return size(fichFile.length()).trim();
    }

    public String getFichDate() {
        return date(fichFile.lastModified()).trim();
    }


    /**
     * Returns -1 when this file is newer, the reverse of natural order, so sorting puts recent
     * files first; lastModified is read from the file system on every comparison.
     */
    public int compareTo(Fichier f) {
        if (f.fichFile.lastModified() == fichFile.lastModified()) {
            return 0;
        }
        if (f.fichFile.lastModified() < fichFile.lastModified()) {
            return -1;
        }
        return 1;
    }
}
