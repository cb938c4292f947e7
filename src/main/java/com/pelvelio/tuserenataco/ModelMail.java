/*
 * Bundles two String values in a mutable bean with null defaults, a copying constructor, plain
 * accessors and a toString that prints both in quotes.
 */
package com.pelvelio.tuserenataco;

//DATOS DEL CORREO DE SOPORTE
public class ModelMail {

    String  mailsoporte;
    String  clave;

    public ModelMail(){
        this.mailsoporte    = null;
        this.clave          = null;
    }

    /**
     * Both parameters are Strings, so passing them in reverse order compiles and stores each value
     * in the other field.
     */
    public ModelMail(
            String  mailsoporte,
            String  clave
    ){
        this.mailsoporte    = mailsoporte;
        this.clave          = clave;
    }

    public String getMailsoporte() {
        return mailsoporte;
    }

    public void setMailsoporte(String mailsoporte) {
        this.mailsoporte = mailsoporte;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    @Override
    public String toString() {
        return "ModelMail{" +
                "mailsoporte='" + mailsoporte + '\'' +
                ", clave='" + clave + '\'' +
                '}';
    }
}
