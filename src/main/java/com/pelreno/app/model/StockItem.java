/*
 * Holds the kept fields of one market symbol; only the watch-list flag can change after
 * construction, through setFavorite.
 */
package com.pelreno.app.model;

/**
 * One symbol of the market list. The title is the symbol (namad); favorite is "T" while the
 * symbol is on the watch list, "F" when not. The values nothing reads are passed but not kept.
 */
public class StockItem {
    private String id="";
    private String isin="";
    private String title="";
    private String name="";
    private String asset="";
    private String favorite="";
    /**
     * Of the eleven arguments six are stored: groupId, bazar, market, board and state are dropped,
     * and namad becomes title.
     */
    public StockItem(String id,String isin,String namad,String name,String groupId,String bazar,String asset,String market,String board,String state,String favorite){
        this.id=id;
        this.isin=isin;
        this.title=namad;
        this.name=name;
        this.asset=asset;
        this.favorite=favorite;
    }

    /**
     * The server's id of the symbol, the constructor's first argument.
     */
    public String getSymbolId() {
        return id;
    }

    public String getIsin() {
        return isin;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getAsset() {
        return asset;
    }

    public String getFavorite() {
        return favorite;
    }

    /**
     * Not checked, so any string, "" included, is accepted.
     */
    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }
}
