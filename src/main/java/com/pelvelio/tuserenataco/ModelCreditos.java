/*
 * Holds one account's credit record: points, balance, a granted credit, a loan state and the two
 * expiry times, linked to other accounts by a shared code. Fields are package-private, so classes
 * in this package can also read them directly without the getters. Values are kept as given,
 * without checks or conversions between points and balance.
 */
package com.pelvelio.tuserenataco;

public class ModelCreditos {

    /**
     * Package-private, like every field here, so same-package code can bypass the setters.
     */
    int id_creditos;      //Identificador del credito de cada usuario comun de la aplicacion, puede ser
                         //usuario o artista
    String codigo;       //Relaciona las cuentas con el mismo ID
    int puntos;          //Puntos acumulados
    int saldo;           //Saldo total, ganado a traves de los puntos
    /**
     * Stored as a long; what unit it uses is up to whoever writes it.
     */
    long expira_saldo;   //Fecha de expiracion del saldo
    int credito;         //Credito que se le concede
    long expira_credito; //Fecha de expiracion del credito
    int prestamo;        //Estado del prestamo que se le dio

    /**
     * All numbers start at 0 and codigo at null, which means no points, balance, credit or expiry.
     */
    public ModelCreditos(){
        id_creditos = 0;
        codigo = null;
        puntos = 0;
        saldo = 0;
        expira_saldo = 0;
        credito = 0;
        expira_credito = 0;
        prestamo = 0;
    }

    /**
     * Argument order matches the fields; the two long parameters are the expiry times, after saldo
     * and after credito.
     */
    public ModelCreditos(int id_creditos, String codigo, int puntos, int saldo, long expira_saldo, int credito, long expira_credito, int prestamo) {
        this.id_creditos = id_creditos;
        this.codigo = codigo;
        this.puntos = puntos;
        this.saldo = saldo;
        this.expira_saldo = expira_saldo;
        this.credito = credito;
        this.expira_credito = expira_credito;
        this.prestamo = prestamo;
    }

    public int getId_creditos() {
        return id_creditos;
    }

    public void setId_creditos(int id_creditos) {
        this.id_creditos = id_creditos;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getPuntos() {
        return puntos;
    }

    public void setPuntos(int puntos) {
        this.puntos = puntos;
    }

    public int getSaldo() {
        return saldo;
    }

    /**
     * Only stores the value; it does not recompute saldo from puntos.
     */
    public void setSaldo(int saldo) {
        this.saldo = saldo;
    }

    public long getExpira_saldo() {
        return expira_saldo;
    }

    public void setExpira_saldo(long expira_saldo) {
        this.expira_saldo = expira_saldo;
    }

    public int getCredito() {
        return credito;
    }

    public void setCredito(int credito) {
        this.credito = credito;
    }

    public long getExpira_credito() {
        return expira_credito;
    }

    /**
     * Any long is accepted; 0 is the empty constructor's value.
     */
    public void setExpira_credito(long expira_credito) {
        this.expira_credito = expira_credito;
    }

    public int getPrestamo() {
        return prestamo;
    }

    public void setPrestamo(int prestamo) {
        this.prestamo = prestamo;
    }

    /**
     * Prints all eight fields in declaration order, with codigo quoted.
     */
    @Override
    public String toString() {
        return "ModelCreditos{" +
                "id_creditos=" + id_creditos +
                ", codigo='" + codigo + '\'' +
                ", puntos=" + puntos +
                ", saldo=" + saldo +
                ", expira_saldo=" + expira_saldo +
                ", credito=" + credito +
                ", expira_credito=" + expira_credito +
                ", prestamo=" + prestamo +
                '}';
    }
}
