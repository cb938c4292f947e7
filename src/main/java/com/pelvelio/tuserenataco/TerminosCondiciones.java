/*
 * Shows a menu of legal and company information. Four text links each open their own activity, and
 * an expandable list's children open the about, mission and vision screens. onCreate first copies
 * string resources into static fields, then builds the list data from those statics through
 * contenidoExpandible.getData, then wraps that data in CustomExpandableListAdapter. The statics
 * must be loaded before getData runs, or the list would hold nulls. A child click is routed by the
 * first five characters of its text, which covers both the Spanish and English wording of each
 * entry.
 */
package com.pelvelio.tuserenataco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TerminosCondiciones extends AppCompatActivity {
    protected ExpandableListView expandableListView;
    protected ExpandableListAdapter expandableListAdapter;
    private List<String> expandableListTitle;
    private HashMap<String, List<String>> expandableListDetail;
    protected TextView tvSysPuntos;
    protected TextView tvPoliticaPrivacidad;
    protected TextView tvNuestroServicio;
    protected TextView tvTerminosCondiciones;
    private String myChild;
    private String childCorto;
    /**
     * These fields are static so the static nested contenidoExpandible can read the texts without
     * an activity instance. They hold whatever the most recently created TerminosCondiciones
     * loaded for the current locale.
     */
    protected static String sysPuntos;
    protected static String terminosCondiciones;
    protected static String politicaPrivacidad;
    protected static String nuestroServicio;
    protected  static String sobreNosotros;
    protected static String quieSomos;
    protected static String mision;
    protected static String vision;

    private Intent intentGroup;
    private Intent iintent;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; once the content is set it
        // can no longer be requested.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vista_terminos_condiciones);
        tvSysPuntos = findViewById(R.id.tvSysPuntos);
        tvPoliticaPrivacidad = findViewById(R.id.tvPoliticaPrivacidad);
        tvNuestroServicio = findViewById(R.id.tvNuestroServicio);
        tvTerminosCondiciones = findViewById(R.id.tvTerminosCondiciones);
        TextView termCon = findViewById(R.id.termCondi);

        // Changing view size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The width equals the full screen width in pixels and is applied through ConstraintLayout
        // params, so termCon's parent is expected to be a ConstraintLayout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        termCon.setLayoutParams(params);

        sysPuntos = getResources().getString(R.string.strSysPuntos);
        terminosCondiciones = getResources().getString(R.string.strTerminosCondiciones);
        politicaPrivacidad = getResources().getString(R.string.strPoliticaPrivacidad);
        nuestroServicio = getResources().getString(R.string.strNuestroServisios);
        sobreNosotros = getResources().getString(R.string.strSobreNosotros);
        quieSomos = getResources().getString(R.string.strQuienSomos);
        mision = getResources().getString(R.string.strMision);
        vision = getResources().getString(R.string.strVision);

        // Html.fromHtml turns the markup in each resource string into styled text, so these
        // resources may carry formatting tags.
        tvNuestroServicio.setText(Html.fromHtml(nuestroServicio));
        tvSysPuntos.setText(Html.fromHtml(sysPuntos));
        tvPoliticaPrivacidad.setText(Html.fromHtml(politicaPrivacidad));
        tvTerminosCondiciones.setText(Html.fromHtml(terminosCondiciones));


        expandableListView = findViewById(R.id.expandableListView);
        expandableListDetail = contenidoExpandible.getData();
        // The group titles come from the map's key set. With a single key the order is fixed, but
        // with more groups HashMap iteration order would decide the display order.
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        expandableListAdapter = new CustomExpandableListAdapter(this,
                expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        // Each text link builds an explicit intent for its target activity into intentGroup and
        // starts it right away; the field is only reused storage between clicks.
        tvNuestroServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentGroup = new Intent().setClass(TerminosCondiciones.this, NuestroServicio.class);
                startActivity(intentGroup);
            }
        });

        tvSysPuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentGroup = new Intent().setClass(TerminosCondiciones.this, SistemaPuntos.class);
                startActivity(intentGroup);
            }
        });

        tvPoliticaPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentGroup = new Intent().setClass(TerminosCondiciones.this, PoliticaPrivacidad.class);
                startActivity(intentGroup);
            }
        });

        tvTerminosCondiciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentGroup = new Intent().setClass(TerminosCondiciones.this, Terminos.class);
                startActivity(intentGroup);
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The clicked text is found by the same title-then-index path that the adapter
                // uses in getChild, so the positions reported by the view match the entries in
                // expandableListDetail.
                myChild = expandableListDetail.get(expandableListTitle
                        .get(groupPosition)).get(childPosition);
                // Child texts must be at least five characters long, or substring throws
                // StringIndexOutOfBoundsException. For example, a child starting "Misión" gives
                // "Misió" and one starting "Mission" gives "Missi", and both open Mision.
                childCorto = myChild.substring(0, 5);
                switch (childCorto){
                    case "Quien":
                        iintent = new Intent().setClass(TerminosCondiciones.this, QuieneSomos.class);
                        startActivity(iintent);
                        break;
                    case "About":
                        iintent = new Intent().setClass(TerminosCondiciones.this, QuieneSomos.class);
                        startActivity(iintent);
                        break;
                    case "Misió":
                        iintent = new Intent().setClass(TerminosCondiciones.this, Mision.class);
                        startActivity(iintent);
                        break;
                    case "Missi":
                        iintent = new Intent().setClass(TerminosCondiciones.this, Mision.class);
                        startActivity(iintent);
                        break;
                    case "Visió":
                        iintent = new Intent().setClass(TerminosCondiciones.this, Vision.class);
                        startActivity(iintent);
                        break;
                    case "Visio":
                        iintent = new Intent().setClass(TerminosCondiciones.this, Vision.class);
                        startActivity(iintent);
                        break;
                    // Any other prefix only shows a toast quoting the full child text.
                    default:
                        Toast.makeText(TerminosCondiciones.this, "La opcion ("+myChild+") esta actualmente en construcción", Toast.LENGTH_LONG).show();
                }
                // Returning false reports the click as not consumed, which leaves the list's
                // default handling in place.
                return false;
            }
        });
    }

    /**
     * Builds one group, titled by sobreNosotros, whose children are quieSomos, mision and vision
     * in that order. Because it reads the static fields, it returns null entries if called before
     * onCreate assigns them.
     */
    public static class contenidoExpandible {
        public static HashMap<String, List<String>> getData() {
            HashMap<String, List<String>> expandableListDetail = new HashMap<>();

            List<String> aboutUs = new ArrayList<>();
            aboutUs.add(quieSomos);
            aboutUs.add(mision);
            aboutUs.add(vision);

            expandableListDetail.put(sobreNosotros, aboutUs);
            return expandableListDetail;
        }
    }


    /**
     * Serves the title list as groups and each title's list in expandableListDetail as that
     * group's children. It keeps the very list and map instances passed in, so changes to them
     * appear once the view refreshes.
     */
    public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<String> expandableListTitle;
        private HashMap<String, List<String>> expandableListDetail;

        public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                           HashMap<String, List<String>> expandableListDetail) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;
        }

        @Override
        public Object getChild(int listPosition, int expandedListPosition) {
            // A child is looked up by taking the title at listPosition and then that title's list
            // at expandedListPosition. If a title is missing from the map, get returns null and
            // this line throws.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // Ids are just positions, which is why hasStableIds returns false.
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, final int expandedListPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            String expandedListText = (String) getChild(listPosition, expandedListPosition);
            // A recycled row view is reused with only its text rewritten; a new row is inflated
            // from list_item only when none is offered.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item, null);
            }
            TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
            expandedListTextView.setText(Html.fromHtml(expandedListText));
            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .size();
        }

        @Override
        public Object getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            return listPosition;
        }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String listTitle = (String) getGroup(listPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            }
            TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
            // Group titles are forced bold in code, regardless of how the list_group layout styles
            // them.
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(Html.fromHtml(listTitle));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            // Returning true makes child rows selectable, so the onChildClick listener set in
            // onCreate receives their clicks.
            return true;
        }
    }
}
