/*
 * Lists the pages of the artist-search header, each pairing a title string resource with the
 * layout resource inflated for that page.
 */
package com.pelvelio.tuserenataco;

//PAGINAS DEL ENCABEZADO DE BUSQUEDA DE ARTISTAS, EN ORDEN
public enum ModelHeader {

    /**
     * Declaration order is page order, so ordinal() and values() give each page's position.
     * Reordering these constants reorders the pages.
     */
    CIUDAD(R.string.strTituloCiudad, R.layout.header_ciudad),
    NOMBRE(R.string.strTituloNombre, R.layout.header_nombre),
    FILTROS(R.string.strTituloFiltros, R.layout.header_filtros);

    private final int mTitleResId;
    private final int mLayoutResId;

    ModelHeader(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
