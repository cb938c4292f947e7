/*
 * Groups six values for one entry of a list of artists into a mutable bean. The empty constructor
 * sets the Strings to null and the ints to 0, the full constructor copies its arguments in order,
 * and the getters and setters read and write each field without checks; toString prints them all.
 */
package com.pelvelio.tuserenataco;

//ELEMENTO DE LA LISTA DE LOS ARTISTAS
public class ModelListArtistas {

    /**
     * The fields have package-private access, so other classes in this package can read or write
     * them directly and bypass the setters.
     */
    String image;
    String nombr;
    String dispo;
    int promedio;
    int indice;
    String apikey;

    public ModelListArtistas(){
        this.image      = null;
        this.nombr      = null;
        this.dispo      = null;
        this.promedio   = 0;
        this.indice     = 0;
        this.apikey     = null;
    }

    /**
     * Four of the six parameters are Strings, so image, nombr, dispo and apikey can be swapped at
     * a call site without a compile error.
     */
    public ModelListArtistas(
            String  image,
            String  nombr,
            String  dispo,
            int     promedio,
            int     indice,
            String  apikey
    ){
        this.image      = image;
        this.nombr      = nombr;
        this.dispo      = dispo;
        this.promedio   = promedio;
        this.indice     = indice;
        this.apikey     = apikey;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNombr() {
        return nombr;
    }

    public void setNombr(String nombr) {
        this.nombr = nombr;
    }

    public String getDispo() {
        return dispo;
    }

    public void setDispo(String dispo) {
        this.dispo = dispo;
    }

    public int getPromedio() {
        return promedio;
    }

    public void setPromedio(int promedio) {
        this.promedio = promedio;
    }

    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    @Override
    public String toString() {
        return "ModelListArtistas{" +
                "image='" + image + '\'' +
                ", nombr='" + nombr + '\'' +
                ", dispo='" + dispo + '\'' +
                ", promedio=" + promedio +
                ", indice=" + indice +
                ", apikey='" + apikey + '\'' +
                '}';
    }
}
