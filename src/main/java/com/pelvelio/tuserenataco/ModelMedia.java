/*
 * Carries eleven values for one media record: an int identificador and ten Strings, among them
 * three img_galery and three tumb_galery slots numbered 1 to 3 and two video_youtube slots. The
 * empty constructor leaves every String null and identificador at 0, and the full constructor
 * copies its arguments in order. Each field has a getter and a setter with no checks, and toString
 * lists all fields in declaration order.
 */
package com.pelvelio.tuserenataco;

//DATOS QUE SE ALMACENAN DE MEDIA
public class ModelMedia {

    /**
     * Package-private fields can be set directly by classes in the same package, bypassing the
     * setters. Nothing ties the numbered image, thumbnail and video slots together, so setting
     * img_galery2 leaves tumb_galery2 unchanged.
     */
    int     identificador;
    String  correo;
    String  img_perfil;
    String  img_galery1;
    String  img_galery2;
    String  img_galery3;
    String  tumb_galery1;
    String  tumb_galery2;
    String  tumb_galery3;
    String  video_youtube1;
    String  video_youtube2;

    /**
     * Null is the default of all ten String fields, so readers should null-check each one before
     * using it.
     */
    public ModelMedia(){
        this.identificador      = 0;
        this.correo             = null;
        this.img_perfil         = null;
        this.img_galery1        = null;
        this.img_galery2        = null;
        this.img_galery3        = null;
        this.tumb_galery1       = null;
        this.tumb_galery2       = null;
        this.tumb_galery3       = null;
        this.video_youtube1     = null;
        this.video_youtube2     = null;
    }

    /**
     * Ten String parameters follow identificador in a row, so a misplaced argument, such as a
     * thumbnail passed where an image goes, compiles without error; the order must stay
     * img_perfil, img_galery1 to 3, tumb_galery1 to 3, then video_youtube1 and 2.
     */
    public ModelMedia(
            int     identificador,
            String  correo,
            String  img_perfil, String img_galery1, String img_galery2, String img_galery3,
            String  tumb_galery1, String tumb_galery2, String tumb_galery3,
            String  video_youtube1, String video_youtube2
    ){
        this.identificador      = identificador;
        this.correo             = correo;
        this.img_perfil         = img_perfil;
        this.img_galery1        = img_galery1;
        this.img_galery2        = img_galery2;
        this.img_galery3        = img_galery3;
        this.tumb_galery1       = tumb_galery1;
        this.tumb_galery2       = tumb_galery2;
        this.tumb_galery3       = tumb_galery3;
        this.video_youtube1     = video_youtube1;
        this.video_youtube2     = video_youtube2;
    }

    public int getIdentificador() {
        return identificador;
    }

    public void setIdentificador(int identificador) {
        this.identificador = identificador;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getImg_perfil() {
        return img_perfil;
    }

    public void setImg_perfil(String img_perfil) {
        this.img_perfil = img_perfil;
    }

    /**
     * Each numbered accessor maps one-to-one onto its own field, so getImg_galery1 reads only
     * img_galery1 and falls back to no other slot when it is null.
     */
    public String getImg_galery1() {
        return img_galery1;
    }

    public void setImg_galery1(String img_galery1) {
        this.img_galery1 = img_galery1;
    }

    public String getImg_galery2() {
        return img_galery2;
    }

    public void setImg_galery2(String img_galery2) {
        this.img_galery2 = img_galery2;
    }

    public String getImg_galery3() {
        return img_galery3;
    }

    public void setImg_galery3(String img_galery3) {
        this.img_galery3 = img_galery3;
    }

    public String getTumb_galery1() {
        return tumb_galery1;
    }

    public void setTumb_galery1(String tumb_galery1) {
        this.tumb_galery1 = tumb_galery1;
    }

    public String getTumb_galery2() {
        return tumb_galery2;
    }

    public void setTumb_galery2(String tumb_galery2) {
        this.tumb_galery2 = tumb_galery2;
    }

    public String getTumb_galery3() {
        return tumb_galery3;
    }

    public void setTumb_galery3(String tumb_galery3) {
        this.tumb_galery3 = tumb_galery3;
    }

    public String getVideo_youtube1() {
        return video_youtube1;
    }

    public void setVideo_youtube1(String video_youtube1) {
        this.video_youtube1 = video_youtube1;
    }

    public String getVideo_youtube2() {
        return video_youtube2;
    }

    public void setVideo_youtube2(String video_youtube2) {
        this.video_youtube2 = video_youtube2;
    }

    @Override
    public String toString() {
        // Each String field is quoted and a null one prints as 'null', so a fresh object gives
        // identificador=0, correo='null' and so on.
        return "ModelMedia{" +
                "identificador=" + identificador +
                ", correo='" + correo + '\'' +
                ", img_perfil='" + img_perfil + '\'' +
                ", img_galery1='" + img_galery1 + '\'' +
                ", img_galery2='" + img_galery2 + '\'' +
                ", img_galery3='" + img_galery3 + '\'' +
                ", tumb_galery1='" + tumb_galery1 + '\'' +
                ", tumb_galery2='" + tumb_galery2 + '\'' +
                ", tumb_galery3='" + tumb_galery3 + '\'' +
                ", video_youtube1='" + video_youtube1 + '\'' +
                ", video_youtube2='" + video_youtube2 + '\'' +
                '}';
    }
}
