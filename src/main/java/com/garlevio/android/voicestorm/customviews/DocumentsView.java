/*
 * A vertical block showing a title with the plural count of documents above a non-scrolling list
 * of file names with mime-type icons, limited to maxCount rows. setDocuments hands the list to the
 * inner adapter, or hides the whole view when the list is null or empty. Clicks go to one
 * EventListener: the title triggers onTitleClicked, and a row triggers onDocumentSelected with its
 * document. In the layout editor preview, one sample document is shown with the cap set to 1.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.R;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class DocumentsView extends LinearLayout implements View.OnClickListener {
    TextView titleView;
    RecyclerView recyclerView;
    DocumentsAdapter adapter;
    EventListener listener;
    /**
     * Read from index 0 of the DocumentsView styleable. The default of Integer.MAX_VALUE means no
     * cap.
     */
    Integer maxCount;
    /**
     * 5dp converted to pixels. It sets each row's top margin and its padding.
     */
    int spacing;

    /**
     * onClick receives this DocumentsView itself, for clicks on any non-title view routed through
     * this view's onClick.
     */
    public interface EventListener {
        void onDocumentSelected(DsApiDocumentInfo document);
        void onTitleClicked();
        void onClick(View v);
    }

    public DocumentsView(Context context) {
        this(context, null);
    }

    public DocumentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DocumentsView, defStyleAttr, 0);
        maxCount = array.getInteger(0, Integer.MAX_VALUE);
        array.recycle();

        titleView = new TextView(getContext());
        recyclerView = new RecyclerView(getContext());
        adapter = new DocumentsAdapter();
        spacing = Utilities.dpToPx(getContext(), 5);

        setOrientation(LinearLayout.VERTICAL);

        // onClick matches this id to recognise the title.
        titleView.setId(1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        titleView.setTextColor(ContextCompat.getColor(context, com.sage.voices.R.color.primary_black));
        titleView.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        // RelativeLayout params because the list is placed inside a RelativeLayout container
        // below.
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Nested scrolling is off, so the list doesn't take scroll gestures itself and an
        // enclosing scroller moves it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        addView(titleView);

        RelativeLayout container = new RelativeLayout(getContext());
        container.addView(recyclerView);
        addView(container);

        if (isInEditMode()) {
            maxCount = 1;
            ArrayList<DsApiDocumentInfo> docs = new ArrayList<>();
            DsApiDocumentInfo doc = new DsApiDocumentInfo();
            doc.extension = ".doc";
            doc.fileName = "document.doc";
            doc.mimeType = "text/doc";
            doc.id = "id";
            docs.add(doc);
            setDocuments(docs);
        }
    }

    /**
     * The title counts the full list even when fewer rows are shown. Example: 5 documents with
     * maxCount 3 gives a title for 5 and three rows.
     */
    public void setDocuments(ArrayList<DsApiDocumentInfo> documents) {
        if (documents != null && documents.size() > 0) {
            setVisibility(VISIBLE);
            adapter.updateDocuments(documents);
            titleView.setText(getContext().getResources().getQuantityString(com.sage.voices.R.plurals.document_view_number_of_documents, documents.size(), documents.size()));
        } else {
            // When hidden, the adapter keeps its previous documents.
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 1:
                if (listener != null) {
                    listener.onTitleClicked();
                }
                break;
            default:
                if (listener != null) {
                    listener.onClick(this);
                }
        }
    }

    private class DocumentsAdapter extends RecyclerView.Adapter {
        List<DsApiDocumentInfo> documents;

        private DocumentsAdapter() {
            // Ids come from the hash of each document's id string, so two documents whose ids hash
            // alike share an item id.
            setHasStableIds(true);
        }

        private void updateDocuments(@NonNull List<DsApiDocumentInfo> documents) {
            // Kept by reference, not copied.
            this.documents = documents;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, spacing, 0, 0);
            row.setLayoutParams(params);
            row.setGravity(Gravity.CENTER_VERTICAL);

            row.setTextColor(Color.BLACK);
            row.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            // The plain setTextSize form takes scaled pixels (sp).
            row.setTextSize(12);
            // Only half the spacing on the left edge, full spacing on the other sides.
            row.setPadding(spacing/2, spacing, spacing, spacing);
            row.setMaxLines(2);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setBackgroundResource(com.sage.voices.R.drawable.bg_document);
            return new DocumentViewHolder(row);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DocumentViewHolder) {
                ((DocumentViewHolder)holder).bind(getDocument(position));
            }
        }

        @Override
        public int getItemCount() {
            // Shows the smaller of the list size and maxCount.
            return documents == null ? 0 :
                    documents.size() < maxCount ? documents.size() : maxCount;
        }

        @Override
        public long getItemId(int position) {
            return documents.get(position).id.hashCode();
        }

        public DsApiDocumentInfo getDocument(int position) {
            return documents.get(position);
        }

        class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;

            private DocumentViewHolder(TextView nameView) {
                super(nameView);
                this.nameView = nameView;
                // Each row is its own click target; the document is looked up by position when
                // clicked.
                this.nameView.setOnClickListener(this);
            }

            public void bind(DsApiDocumentInfo document) {
                nameView.setText(document.fileName);
                // The icon is chosen from the mime type and placed at the start edge, so it
                // follows layout direction.
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(nameView, ContextCompat.getDrawable(getContext(), PostViewHelper.getMimeTypeIconRes(document.mimeType)), null, null, null);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION occurs while the holder is being removed or awaiting layout; such
                // clicks are ignored.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onDocumentSelected(getDocument(position));
                }
            }
        }
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }
}
