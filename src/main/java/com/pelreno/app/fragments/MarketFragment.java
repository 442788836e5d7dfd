/*
 * Shows live stock-market data for two markets, bourse and farabourse, on one screen with a tab
 * for each, and only when the user's session allows it. onCreateView binds every widget to a
 * static field, wires the expand and collapse toggles and the tab switching, then either starts
 * loading or shows a subscription or login prompt. Loading runs in two steps. requestCheck posts
 * the session credentials and stores the URL it gets back in checkUrl, and 300 ms later
 * loadMarketData fetches that URL as JSON and writes each section into the static views. While
 * scheduleRefresh is true, loadMarketData posts another call to itself every 1500 ms.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_account_list;
import com.pelreno.app.activity_main;
import com.pelreno.app.utils.MarketViewHelper;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Widget references, pending flags and the check URL are static so that the static loadMarketData
 * and its delayed re-runs can reach them without a fragment instance. Each onCreateView overwrites
 * every static widget field, so a fill always targets the widgets of the view created most
 * recently. The instance fields hold only the access prompt, the two tabs, the last check response
 * and the flags derived from UserSession. The language keeps static code from reading those, so
 * they matter only inside onCreateView and requestCheck.
 */
public class MarketFragment extends Fragment {

    /**
     * There is one pending flag per section. Bourse has effect rows, symbol table, selected
     * indices and summary; farabourse has effect rows, symbol table and summary, with no index
     * section. Each flag is set true in onCreateView and in both pull-refresh listeners, and is
     * passed unchanged to every MarketViewHelper call for its section. It is set false once that
     * section's loop or summary block ends. The first fill after creation or a pull therefore sees
     * true, and later polled fills see false.
     */
    public static boolean bourseTablePending;
    public static boolean bourseEffectPending;
    public static boolean bourseIndexPending;
    public static boolean bourseSummaryPending;
    public static boolean farabourseTablePending;
    public static boolean farabourseEffectPending;
    public static boolean farabourseSummaryPending;
    /**
     * Read only at the end of loadMarketData. While it is true, each call posts another call 1500
     * ms later, so the data keeps polling for as long as the chain lives. This class sets it true
     * in onCreateView on the allowed path and before every pull refresh, and nowhere sets it
     * false. Clearing it stops the chain at the next call that checks it, but a run that is
     * already posted still happens once, and that run stops the spinners and loads again.
     */
    public static boolean scheduleRefresh = true;
    /**
     * The two pull-to-refresh containers, each holding one market's content. The tab handlers show
     * one and hide the other. Every path that ends a request stops the spinner on both containers
     * together: a check failure, a load success, a load parse failure, a network error and each
     * delayed re-post. This is needed because one check and one load always feed both markets at
     * once, whichever container the user pulled.
     */
    public static SwipeRefreshLayout bourseRefresh;
    public static SwipeRefreshLayout farabourseRefresh;

    /**
     * Shared between the two steps. requestCheck writes it from the "check" field of the first
     * element of the check response, and loadMarketData uses it as the GET URL for the market
     * data. It starts as an empty string. When a check response is an empty array or lacks
     * "check", it keeps its previous value, and the load scheduled after that check fetches the
     * old URL again.
     */
    public static String checkUrl = "";

    /**
     * Container for the access prompt. onCreateView makes it visible only when canView is false.
     * On the allowed path its visibility is never touched, so whatever the layout gives it stays
     * in place.
     */
    FrameLayout buyAccountFrame;

    /**
     * Widgets inside the access prompt. Their text, visibility and click handlers are set only on
     * the denied path of onCreateView. With lacksShare true, the login button is hidden and the OK
     * button opens the account list. Otherwise, the OK button is relabeled and both buttons move
     * the app to the first bottom-navigation page, ending on its sign-up or login screen.
     */
    Button loginButton;
    Button okButton;
    TextView messageText;


    /**
     * Bourse effect rows, numbered from 2 to match the row part of their layout ids.
     * loadMarketData fills them from instruments_effect by index: element 0 goes to row 2, element
     * 3 to row 5 and element 5 to row 7. At most six elements are shown, and any later ones are
     * read but never displayed. Each row has a name, an effect value and a price.
     */
    public static TextView bourseTopRow2Name;
    public static TextView bourseTopRow2Effect;
    public static TextView bourseTopRow2Price;
    public static TextView bourseTopRow3Name;
    public static TextView bourseTopRow3Effect;
    public static TextView bourseTopRow3Price;
    public static TextView bourseTopRow4Name;
    public static TextView bourseTopRow4Effect;
    public static TextView bourseTopRow4Price;
    public static TextView bourseTopRow5Name;
    public static TextView bourseTopRow5Effect;
    public static TextView bourseTopRow5Price;
    public static TextView bourseTopRow6Name;
    public static TextView bourseTopRow6Effect;
    public static TextView bourseTopRow6Price;
    public static TextView bourseTopRow7Name;
    public static TextView bourseTopRow7Effect;
    public static TextView bourseTopRow7Price;

    /**
     * Each of the seven bourse symbol cards has ten text views. Element i of most_visited_symbols
     * fills card i+1, so element 0 fills card 1 and element 6 fills card 7. The name, last trade,
     * final price and their two change views sit in row 2. Quantity, maximum and minimum sit in
     * row 4, and value and volume in row 6, both of which the header toggle shows and hides.
     */
    public static TextView bourseSymbol1Name;
    public static TextView bourseSymbol1LastTradeChange;
    public static TextView bourseSymbol1LastTrade;
    public static TextView bourseSymbol1FinalPriceChange;
    public static TextView bourseSymbol1FinalPrice;
    public static TextView bourseSymbol1Quantity;
    public static TextView bourseSymbol1MaxPrice;
    public static TextView bourseSymbol1MinPrice;
    public static TextView bourseSymbol1Value;
    public static TextView bourseSymbol1Volume;

    public static TextView bourseSymbol2Name;
    public static TextView bourseSymbol2LastTradeChange;
    public static TextView bourseSymbol2LastTrade;
    public static TextView bourseSymbol2FinalPriceChange;
    public static TextView bourseSymbol2FinalPrice;
    public static TextView bourseSymbol2Quantity;
    public static TextView bourseSymbol2MaxPrice;
    public static TextView bourseSymbol2MinPrice;
    public static TextView bourseSymbol2Value;
    public static TextView bourseSymbol2Volume;

    public static TextView bourseSymbol3Name;
    public static TextView bourseSymbol3LastTradeChange;
    public static TextView bourseSymbol3LastTrade;
    public static TextView bourseSymbol3FinalPriceChange;
    public static TextView bourseSymbol3FinalPrice;
    public static TextView bourseSymbol3Quantity;
    public static TextView bourseSymbol3MaxPrice;
    public static TextView bourseSymbol3MinPrice;
    public static TextView bourseSymbol3Value;
    public static TextView bourseSymbol3Volume;

    public static TextView bourseSymbol4Name;
    public static TextView bourseSymbol4LastTradeChange;
    public static TextView bourseSymbol4LastTrade;
    public static TextView bourseSymbol4FinalPriceChange;
    public static TextView bourseSymbol4FinalPrice;
    public static TextView bourseSymbol4Quantity;
    public static TextView bourseSymbol4MaxPrice;
    public static TextView bourseSymbol4MinPrice;
    public static TextView bourseSymbol4Value;
    public static TextView bourseSymbol4Volume;

    public static TextView bourseSymbol5Name;
    public static TextView bourseSymbol5LastTradeChange;
    public static TextView bourseSymbol5LastTrade;
    public static TextView bourseSymbol5FinalPriceChange;
    public static TextView bourseSymbol5FinalPrice;
    public static TextView bourseSymbol5Quantity;
    public static TextView bourseSymbol5MaxPrice;
    public static TextView bourseSymbol5MinPrice;
    public static TextView bourseSymbol5Value;
    public static TextView bourseSymbol5Volume;

    public static TextView bourseSymbol6Name;
    public static TextView bourseSymbol6LastTradeChange;
    public static TextView bourseSymbol6LastTrade;
    public static TextView bourseSymbol6FinalPriceChange;
    public static TextView bourseSymbol6FinalPrice;
    public static TextView bourseSymbol6Quantity;
    public static TextView bourseSymbol6MaxPrice;
    public static TextView bourseSymbol6MinPrice;
    public static TextView bourseSymbol6Value;
    public static TextView bourseSymbol6Volume;

    public static TextView bourseSymbol7Name;
    public static TextView bourseSymbol7LastTradeChange;
    public static TextView bourseSymbol7LastTrade;
    public static TextView bourseSymbol7FinalPriceChange;
    public static TextView bourseSymbol7FinalPrice;
    public static TextView bourseSymbol7Quantity;
    public static TextView bourseSymbol7MaxPrice;
    public static TextView bourseSymbol7MinPrice;
    public static TextView bourseSymbol7Value;
    public static TextView bourseSymbol7Volume;

    /**
     * Click targets of the bourse symbol cards. Each header's listener flips its own card's four
     * detail rows between VISIBLE and GONE, and swaps that card's toggle label and icon.
     */
    public static LinearLayout bourseSymbol1Header;
    public static LinearLayout bourseSymbol2Header;
    public static LinearLayout bourseSymbol3Header;
    public static LinearLayout bourseSymbol4Header;
    public static LinearLayout bourseSymbol5Header;
    public static LinearLayout bourseSymbol6Header;
    public static LinearLayout bourseSymbol7Header;


    /**
     * Detail rows 3 to 6 of each bourse symbol card. The header listener always gives all four
     * rows of one card the same visibility in one pass, so they expand and collapse as one block.
     * They are never set from data.
     */
    public static LinearLayout bourseSymbol1DetailRow3;
    public static LinearLayout bourseSymbol1DetailRow4;
    public static LinearLayout bourseSymbol1DetailRow5;
    public static LinearLayout bourseSymbol1DetailRow6;
    public static LinearLayout bourseSymbol2DetailRow3;
    public static LinearLayout bourseSymbol2DetailRow4;
    public static LinearLayout bourseSymbol2DetailRow5;
    public static LinearLayout bourseSymbol2DetailRow6;
    public static LinearLayout bourseSymbol3DetailRow3;
    public static LinearLayout bourseSymbol3DetailRow4;
    public static LinearLayout bourseSymbol3DetailRow5;
    public static LinearLayout bourseSymbol3DetailRow6;
    public static LinearLayout bourseSymbol4DetailRow3;
    public static LinearLayout bourseSymbol4DetailRow4;
    public static LinearLayout bourseSymbol4DetailRow5;
    public static LinearLayout bourseSymbol4DetailRow6;
    public static LinearLayout bourseSymbol5DetailRow3;
    public static LinearLayout bourseSymbol5DetailRow4;
    public static LinearLayout bourseSymbol5DetailRow5;
    public static LinearLayout bourseSymbol5DetailRow6;
    public static LinearLayout bourseSymbol6DetailRow3;
    public static LinearLayout bourseSymbol6DetailRow4;
    public static LinearLayout bourseSymbol6DetailRow5;
    public static LinearLayout bourseSymbol6DetailRow6;
    public static LinearLayout bourseSymbol7DetailRow3;
    public static LinearLayout bourseSymbol7DetailRow4;
    public static LinearLayout bourseSymbol7DetailRow5;
    public static LinearLayout bourseSymbol7DetailRow6;


    /**
     * The toggle label is the only record of whether a card is expanded. Each click reads it,
     * chooses a visibility from it, and writes the other label text. Changing one of the two label
     * strings in a listener without changing it everywhere else breaks that card's toggle. The
     * icon next to it is swapped together with the label but is never read, so it carries no state
     * of its own.
     */
    public static TextView bourseSymbol1ToggleText;
    public static TextView bourseSymbol2ToggleText;
    public static TextView bourseSymbol3ToggleText;
    public static TextView bourseSymbol4ToggleText;
    public static TextView bourseSymbol5ToggleText;
    public static TextView bourseSymbol6ToggleText;
    public static TextView bourseSymbol7ToggleText;

    public static ImageView bourseSymbol1ToggleIcon;
    public static ImageView bourseSymbol2ToggleIcon;
    public static ImageView bourseSymbol3ToggleIcon;
    public static ImageView bourseSymbol4ToggleIcon;
    public static ImageView bourseSymbol5ToggleIcon;
    public static ImageView bourseSymbol6ToggleIcon;
    public static ImageView bourseSymbol7ToggleIcon;

    /**
     * Seven bourse selected-index cards of seven text views each: name, change, change percent,
     * amount, publication, maximum and minimum. They are filled from selected_indices, element 0
     * into card 1 through element 6 into card 7, and any later element is ignored. Farabourse has
     * no matching section.
     */
    public static TextView bourseSelectedIndex1Name;
    public static TextView bourseSelectedIndex1Change;
    public static TextView bourseSelectedIndex1ChangePercent;
    public static TextView bourseSelectedIndex1Amount;
    public static TextView bourseSelectedIndex1Publication;
    public static TextView bourseSelectedIndex1Maximum;
    public static TextView bourseSelectedIndex1Minimum;

    public static TextView bourseSelectedIndex2Name;
    public static TextView bourseSelectedIndex2Change;
    public static TextView bourseSelectedIndex2ChangePercent;
    public static TextView bourseSelectedIndex2Amount;
    public static TextView bourseSelectedIndex2Publication;
    public static TextView bourseSelectedIndex2Maximum;
    public static TextView bourseSelectedIndex2Minimum;

    public static TextView bourseSelectedIndex3Name;
    public static TextView bourseSelectedIndex3Change;
    public static TextView bourseSelectedIndex3ChangePercent;
    public static TextView bourseSelectedIndex3Amount;
    public static TextView bourseSelectedIndex3Publication;
    public static TextView bourseSelectedIndex3Maximum;
    public static TextView bourseSelectedIndex3Minimum;

    public static TextView bourseSelectedIndex4Name;
    public static TextView bourseSelectedIndex4Change;
    public static TextView bourseSelectedIndex4ChangePercent;
    public static TextView bourseSelectedIndex4Amount;
    public static TextView bourseSelectedIndex4Publication;
    public static TextView bourseSelectedIndex4Maximum;
    public static TextView bourseSelectedIndex4Minimum;

    public static TextView bourseSelectedIndex5Name;
    public static TextView bourseSelectedIndex5Change;
    public static TextView bourseSelectedIndex5ChangePercent;
    public static TextView bourseSelectedIndex5Amount;
    public static TextView bourseSelectedIndex5Publication;
    public static TextView bourseSelectedIndex5Maximum;
    public static TextView bourseSelectedIndex5Minimum;

    public static TextView bourseSelectedIndex6Name;
    public static TextView bourseSelectedIndex6Change;
    public static TextView bourseSelectedIndex6ChangePercent;
    public static TextView bourseSelectedIndex6Amount;
    public static TextView bourseSelectedIndex6Publication;
    public static TextView bourseSelectedIndex6Maximum;
    public static TextView bourseSelectedIndex6Minimum;

    public static TextView bourseSelectedIndex7Name;
    public static TextView bourseSelectedIndex7Change;
    public static TextView bourseSelectedIndex7ChangePercent;
    public static TextView bourseSelectedIndex7Amount;
    public static TextView bourseSelectedIndex7Publication;
    public static TextView bourseSelectedIndex7Maximum;
    public static TextView bourseSelectedIndex7Minimum;

    public static LinearLayout bourseSelectedIndex1Header;
    public static LinearLayout bourseSelectedIndex2Header;
    public static LinearLayout bourseSelectedIndex3Header;
    public static LinearLayout bourseSelectedIndex4Header;
    public static LinearLayout bourseSelectedIndex5Header;
    public static LinearLayout bourseSelectedIndex6Header;
    public static LinearLayout bourseSelectedIndex7Header;

    /**
     * Index cards have only detail rows 3 and 4, so their toggle sets two rows where a symbol
     * card's toggle sets four. The maximum and minimum views sit inside these collapsible rows.
     */
    public static LinearLayout bourseSelectedIndex1DetailRow3;
    public static LinearLayout bourseSelectedIndex1DetailRow4;
    public static LinearLayout bourseSelectedIndex2DetailRow3;
    public static LinearLayout bourseSelectedIndex2DetailRow4;
    public static LinearLayout bourseSelectedIndex3DetailRow3;
    public static LinearLayout bourseSelectedIndex3DetailRow4;
    public static LinearLayout bourseSelectedIndex4DetailRow3;
    public static LinearLayout bourseSelectedIndex4DetailRow4;
    public static LinearLayout bourseSelectedIndex5DetailRow3;
    public static LinearLayout bourseSelectedIndex5DetailRow4;
    public static LinearLayout bourseSelectedIndex6DetailRow3;
    public static LinearLayout bourseSelectedIndex6DetailRow4;
    public static LinearLayout bourseSelectedIndex7DetailRow3;
    public static LinearLayout bourseSelectedIndex7DetailRow4;

    public static TextView bourseSelectedIndex1ToggleText;
    public static TextView bourseSelectedIndex2ToggleText;
    public static TextView bourseSelectedIndex3ToggleText;
    public static TextView bourseSelectedIndex4ToggleText;
    public static TextView bourseSelectedIndex5ToggleText;
    public static TextView bourseSelectedIndex6ToggleText;
    public static TextView bourseSelectedIndex7ToggleText;

    public static ImageView bourseSelectedIndex1ToggleIcon;
    public static ImageView bourseSelectedIndex2ToggleIcon;
    public static ImageView bourseSelectedIndex3ToggleIcon;
    public static ImageView bourseSelectedIndex4ToggleIcon;
    public static ImageView bourseSelectedIndex5ToggleIcon;
    public static ImageView bourseSelectedIndex6ToggleIcon;
    public static ImageView bourseSelectedIndex7ToggleIcon;

    /**
     * Ten bourse summary views, one per key read from the bourse summary object. The two change
     * views are written through setSummaryChange and the other eight through setSummaryText, all
     * with the bourse summary flag.
     */
    public static TextView bourseSummaryState;
    public static TextView bourseSummaryOverallIndex;
    public static TextView bourseSummaryOverallIndexChange;
    public static TextView bourseSummaryOverallIndexWeight;
    public static TextView bourseSummaryOverallIndexWeightChange;
    public static TextView bourseSummaryMarketValue;
    public static TextView bourseSummaryPricesData;
    public static TextView bourseSummaryTradesQuantity;
    public static TextView bourseSummaryTradesValue;
    public static TextView bourseSummaryTradesVolume;

    /**
     * Farabourse effect rows run from 2 to 8, one row more than bourse. Here instruments_effect
     * can show up to seven elements: element 0 goes to row 2 and element 6 to row 8. Anything
     * after element 6 has no row and is ignored.
     */
    public static TextView farabourseTopRow2Name;
    public static TextView farabourseTopRow2Effect;
    public static TextView farabourseTopRow2Price;
    public static TextView farabourseTopRow3Name;
    public static TextView farabourseTopRow3Effect;
    public static TextView farabourseTopRow3Price;
    public static TextView farabourseTopRow4Name;
    public static TextView farabourseTopRow4Effect;
    public static TextView farabourseTopRow4Price;
    public static TextView farabourseTopRow5Name;
    public static TextView farabourseTopRow5Effect;
    public static TextView farabourseTopRow5Price;
    public static TextView farabourseTopRow6Name;
    public static TextView farabourseTopRow6Effect;
    public static TextView farabourseTopRow6Price;
    public static TextView farabourseTopRow7Name;
    public static TextView farabourseTopRow7Effect;
    public static TextView farabourseTopRow7Price;
    public static TextView farabourseTopRow8Name;
    public static TextView farabourseTopRow8Effect;
    public static TextView farabourseTopRow8Price;

    /**
     * Farabourse symbol cards mirror the bourse ones field for field. They are filled the same way
     * from the farabourse most_visited_symbols array, with the farabourse table flag in place of
     * the bourse one.
     */
    public static TextView farabourseSymbol1Name;
    public static TextView farabourseSymbol1LastTradeChange;
    public static TextView farabourseSymbol1LastTrade;
    public static TextView farabourseSymbol1FinalPriceChange;
    public static TextView farabourseSymbol1FinalPrice;
    public static TextView farabourseSymbol1Quantity;
    public static TextView farabourseSymbol1MaxPrice;
    public static TextView farabourseSymbol1MinPrice;
    public static TextView farabourseSymbol1Value;
    public static TextView farabourseSymbol1Volume;

    public static TextView farabourseSymbol2Name;
    public static TextView farabourseSymbol2LastTradeChange;
    public static TextView farabourseSymbol2LastTrade;
    public static TextView farabourseSymbol2FinalPriceChange;
    public static TextView farabourseSymbol2FinalPrice;
    public static TextView farabourseSymbol2Quantity;
    public static TextView farabourseSymbol2MaxPrice;
    public static TextView farabourseSymbol2MinPrice;
    public static TextView farabourseSymbol2Value;
    public static TextView farabourseSymbol2Volume;

    public static TextView farabourseSymbol3Name;
    public static TextView farabourseSymbol3LastTradeChange;
    public static TextView farabourseSymbol3LastTrade;
    public static TextView farabourseSymbol3FinalPriceChange;
    public static TextView farabourseSymbol3FinalPrice;
    public static TextView farabourseSymbol3Quantity;
    public static TextView farabourseSymbol3MaxPrice;
    public static TextView farabourseSymbol3MinPrice;
    public static TextView farabourseSymbol3Value;
    public static TextView farabourseSymbol3Volume;

    public static TextView farabourseSymbol4Name;
    public static TextView farabourseSymbol4LastTradeChange;
    public static TextView farabourseSymbol4LastTrade;
    public static TextView farabourseSymbol4FinalPriceChange;
    public static TextView farabourseSymbol4FinalPrice;
    public static TextView farabourseSymbol4Quantity;
    public static TextView farabourseSymbol4MaxPrice;
    public static TextView farabourseSymbol4MinPrice;
    public static TextView farabourseSymbol4Value;
    public static TextView farabourseSymbol4Volume;

    public static TextView farabourseSymbol5Name;
    public static TextView farabourseSymbol5LastTradeChange;
    public static TextView farabourseSymbol5LastTrade;
    public static TextView farabourseSymbol5FinalPriceChange;
    public static TextView farabourseSymbol5FinalPrice;
    public static TextView farabourseSymbol5Quantity;
    public static TextView farabourseSymbol5MaxPrice;
    public static TextView farabourseSymbol5MinPrice;
    public static TextView farabourseSymbol5Value;
    public static TextView farabourseSymbol5Volume;

    public static TextView farabourseSymbol6Name;
    public static TextView farabourseSymbol6LastTradeChange;
    public static TextView farabourseSymbol6LastTrade;
    public static TextView farabourseSymbol6FinalPriceChange;
    public static TextView farabourseSymbol6FinalPrice;
    public static TextView farabourseSymbol6Quantity;
    public static TextView farabourseSymbol6MaxPrice;
    public static TextView farabourseSymbol6MinPrice;
    public static TextView farabourseSymbol6Value;
    public static TextView farabourseSymbol6Volume;

    public static TextView farabourseSymbol7Name;
    public static TextView farabourseSymbol7LastTradeChange;
    public static TextView farabourseSymbol7LastTrade;
    public static TextView farabourseSymbol7FinalPriceChange;
    public static TextView farabourseSymbol7FinalPrice;
    public static TextView farabourseSymbol7Quantity;
    public static TextView farabourseSymbol7MaxPrice;
    public static TextView farabourseSymbol7MinPrice;
    public static TextView farabourseSymbol7Value;
    public static TextView farabourseSymbol7Volume;

    /**
     * Headers of the farabourse symbol cards, bound to the layout ids with the Fa prefix. They are
     * wired to the same label-driven toggle as the bourse headers, and each one touches only its
     * own card.
     */
    public static LinearLayout farabourseSymbol1Header;
    public static LinearLayout farabourseSymbol2Header;
    public static LinearLayout farabourseSymbol3Header;
    public static LinearLayout farabourseSymbol4Header;
    public static LinearLayout farabourseSymbol5Header;
    public static LinearLayout farabourseSymbol6Header;
    public static LinearLayout farabourseSymbol7Header;

    /**
     * Detail rows 3 to 6 of each farabourse symbol card. As with bourse, all four rows of a card
     * always share one visibility.
     */
    public static LinearLayout farabourseSymbol1DetailRow3;
    public static LinearLayout farabourseSymbol1DetailRow4;
    public static LinearLayout farabourseSymbol1DetailRow5;
    public static LinearLayout farabourseSymbol1DetailRow6;
    public static LinearLayout farabourseSymbol2DetailRow3;
    public static LinearLayout farabourseSymbol2DetailRow4;
    public static LinearLayout farabourseSymbol2DetailRow5;
    public static LinearLayout farabourseSymbol2DetailRow6;
    public static LinearLayout farabourseSymbol3DetailRow3;
    public static LinearLayout farabourseSymbol3DetailRow4;
    public static LinearLayout farabourseSymbol3DetailRow5;
    public static LinearLayout farabourseSymbol3DetailRow6;
    public static LinearLayout farabourseSymbol4DetailRow3;
    public static LinearLayout farabourseSymbol4DetailRow4;
    public static LinearLayout farabourseSymbol4DetailRow5;
    public static LinearLayout farabourseSymbol4DetailRow6;
    public static LinearLayout farabourseSymbol5DetailRow3;
    public static LinearLayout farabourseSymbol5DetailRow4;
    public static LinearLayout farabourseSymbol5DetailRow5;
    public static LinearLayout farabourseSymbol5DetailRow6;
    public static LinearLayout farabourseSymbol6DetailRow3;
    public static LinearLayout farabourseSymbol6DetailRow4;
    public static LinearLayout farabourseSymbol6DetailRow5;
    public static LinearLayout farabourseSymbol6DetailRow6;
    public static LinearLayout farabourseSymbol7DetailRow3;
    public static LinearLayout farabourseSymbol7DetailRow4;
    public static LinearLayout farabourseSymbol7DetailRow5;
    public static LinearLayout farabourseSymbol7DetailRow6;

    /**
     * Toggle labels of the farabourse cards. They use the same two texts as the bourse labels, so
     * any change to those texts has to be made in the farabourse listeners too.
     */
    public static TextView farabourseSymbol1ToggleText;
    public static TextView farabourseSymbol2ToggleText;
    public static TextView farabourseSymbol3ToggleText;
    public static TextView farabourseSymbol4ToggleText;
    public static TextView farabourseSymbol5ToggleText;
    public static TextView farabourseSymbol6ToggleText;
    public static TextView farabourseSymbol7ToggleText;

    public static ImageView farabourseSymbol1ToggleIcon;
    public static ImageView farabourseSymbol2ToggleIcon;
    public static ImageView farabourseSymbol3ToggleIcon;
    public static ImageView farabourseSymbol4ToggleIcon;
    public static ImageView farabourseSymbol5ToggleIcon;
    public static ImageView farabourseSymbol6ToggleIcon;
    public static ImageView farabourseSymbol7ToggleIcon;

    /**
     * Eight farabourse summary views: the bourse set minus the two weight fields. The farabourse
     * summary object therefore needs eight keys instead of ten, and only the overall index change
     * goes through setSummaryChange.
     */
    public static TextView farabourseSummaryState;
    public static TextView farabourseSummaryOverallIndex;
    public static TextView farabourseSummaryOverallIndexChange;
    public static TextView farabourseSummaryMarketValue;
    public static TextView farabourseSummaryPricesData;
    public static TextView farabourseSummaryTradesQuantity;
    public static TextView farabourseSummaryTradesValue;
    public static TextView farabourseSummaryTradesVolume;

    /**
     * Set from getActivity on each onCreateView, so it refers to the activity of the latest view
     * creation. It is not cleared when the view goes away.
     */
    public static FragmentActivity hostActivity;

    /**
     * The two tab buttons. A click recolors both of them and shows the matching swipe container.
     * Switching tabs never starts a request and never stops one that is running.
     */
    LinearLayout farabourseTab, bourseTab;

    /**
     * Holds the check response text after the charset round trip, replaced by each successful
     * check response. Only requestCheck writes and parses it.
     */
    String response = "";
    /**
     * Both are recomputed from UserSession on each view creation. lacksShare keeps its previous
     * value when stateSahm is "F".
     */
    boolean canView = false;
    boolean lacksShare = false;

    /**
     * First step of a load. Posts the session's user_name, token and body as form parameters to
     * the market endpoint, takes the data URL from the reply and schedules loadMarketData 300 ms
     * later. onCreateView and both pull listeners call it on the main thread. Volley sends the
     * request off that thread and calls the listeners back on the main thread. The outer try
     * catches only failures while the request is built or enqueued, not failures in the callbacks.
     */
    private void requestCheck(final Context context) {
        try {
            // marketEndpoint is joined directly to "action=show" with no separator added. The
            // endpoint must already end with the character the query needs. A base ending in "?"
            // gives base?action=show, while a base with no "?" yields a malformed query.
            String checkRequestUrl = MyService.marketEndpoint + "action=show";
            // A StringRequest hands the listener the body as text. The POST method matters because
            // Volley sends the map from getParams only for requests that carry a body.
            StringRequest checkRequest = new StringRequest(Request.Method.POST, checkRequestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // Encodes the text back to bytes as ISO-8859-1 and decodes those bytes as
                        // UTF-8. Volley decodes a body as ISO-8859-1 when the response names no
                        // charset, which turns each byte into one char. This round trip recovers
                        // the original bytes, so a UTF-8 body comes out as the intended
                        // characters.
                        response = new String(s.getBytes("ISO-8859-1"), "UTF-8");
                        // The check response must be a JSON array at the top level. An object or
                        // non-JSON text throws here, the catch below stops the spinners, and the load is
                        // never scheduled, so no market data is fetched for this check.
                        JSONArray arr = new JSONArray(response);
                        // Only the first element is read. An empty array skips the assignment but
                        // still reaches the scheduling below, so a load runs with the previous
                        // checkUrl, or with the empty initial value on a first run.
                        if (arr.length() > 0) {
                            JSONObject obj = arr.getJSONObject(0);
                            try {
                                // This inner catch stops a missing "check" field from aborting the
                                // callback. The load is scheduled anyway, with checkUrl unchanged.
                                checkUrl = obj.getString("check");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The runnable captures the context passed to requestCheck. loadMarketData
                        // receives that same context and passes it on to every MarketViewHelper
                        // call and to its own re-posts.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                loadMarketData(context);
                            }
                        };
                        // The Handler is bound to the looper of the thread that created it, which
                        // for a Volley callback is the main thread. loadMarketData, and the view
                        // writes it later triggers, therefore run on the main thread, 300 ms after
                        // the check response arrives.
                        new Handler().postDelayed(runnable, 300);

                    } catch (Exception e) {
                        // Reached when the reply is not a JSON array or the charset conversion
                        // fails. No load was scheduled on this path, so these two calls are the
                        // only thing that stops the spinners started by onCreateView or by a pull.
                        e.printStackTrace();
                        bourseRefresh.setRefreshing(false);
                        farabourseRefresh.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                // A failed check request ends the chain here. loadMarketData is not called; the
                // refresh indicators are stopped, so a pull can ask again.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    bourseRefresh.setRefreshing(false);
                    farabourseRefresh.setRefreshing(false);
                }
            }) {
                // Volley calls getParams when it builds the request body, not when the request
                // object is created. The values therefore reflect UserSession at the time the
                // request is sent, and Volley form-url-encodes the map.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> stringMap =
                            new HashMap<String, String>();

                    // These three session values are the only inputs the check request sends.
                    // user_name is the field name, token the credential and body a further value
                    // from UserSession, each under the key shown.
                    stringMap.put("user_name", UserSession.userName);
                    stringMap.put("token", UserSession.token);
                    stringMap.put("body", UserSession.body);

                    return stringMap;
                }
            };
            // Enqueued on the app-wide queue held by RequestQueues. The call returns at once, and
            // the listeners above run later.
            RequestQueues.getInstance(context).addToRequestQueue(checkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of a load. Sends a GET to checkUrl and, on a JSON object reply, fills both
     * markets in a fixed order: bourse effect rows, farabourse effect rows, both symbol tables,
     * the bourse indices, then the two summaries. It then stops the spinners. Each array element
     * is parsed inside its own try, so one bad element skips only its row or card. A missing
     * container or summary field goes to the outer catch and skips every section after it. When
     * scheduleRefresh is true, it also posts its own next call 1500 ms later.
     */
    public static void loadMarketData(final Context context){
        // The null third argument means no request body is sent. The listener receives the reply
        // already parsed as a JSONObject, and a reply that does not parse as one goes to the error
        // listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, checkUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Both market objects must exist. A reply without "bourse" or "farabourse"
                    // goes straight to the outer catch: nothing is written and every pending flag
                    // stays true for the next poll.
                    JSONObject bourseObj = response.getJSONObject("bourse");
                    JSONObject farabourseObj = response.getJSONObject("farabourse");

                    // All seven containers are read before any view is written. A missing array or
                    // summary object in either market therefore leaves every section unchanged,
                    // not just the section it belongs to.
                    JSONArray bourseInstrumentsEffectArr = bourseObj.getJSONArray("instruments_effect");
                    JSONArray bourseMostVisitedSymbolsArr = bourseObj.getJSONArray("most_visited_symbols");
                    JSONArray bourseSelectedIndicesArr = bourseObj.getJSONArray("selected_indices");
                    JSONObject bourseSummaryObj = bourseObj.getJSONObject("summary");

                    JSONArray farabourseInstrumentsEffectArr = farabourseObj.getJSONArray("instruments_effect");
                    JSONArray farabourseMostVisitedSymbolsArr = farabourseObj.getJSONArray("most_visited_symbols");
                    JSONObject farabourseSummaryObj = farabourseObj.getJSONObject("summary");

                    // Index i chooses the widgets through the switch below. For example, element 2
                    // carrying effect, final_price and name fills the effect, price and name views
                    // of row 4. The loop walks the whole array, but only indices 0 to 5 reach a
                    // case.
                    for (int i = 0; i < bourseInstrumentsEffectArr.length(); i++) {
                        try {
                            String bourseInstrumentsEffect = "",bourseInstrumentsPrice = "",bourseInstrumentsName = "";
                            JSONObject objInstEffect = bourseInstrumentsEffectArr.getJSONObject(i);
                            // All three keys are read before the switch. An element missing any
                            // one of them throws before the first write and leaves that row
                            // showing its previous values. org.json's getString turns numbers into
                            // text, so a numeric effect or final_price is accepted.
                            bourseInstrumentsEffect = objInstEffect.getString("effect");
                            bourseInstrumentsPrice = objInstEffect.getString("final_price");
                            bourseInstrumentsName = objInstEffect.getString("name");
                            switch (i){
                                case 0:
                                    // Effect and price go through MarketViewHelper with the
                                    // section's pending flag, while the name is set as plain text.
                                    // The flag has the same value for every row in one pass
                                    // because it is cleared only after the loop.
                                    MarketViewHelper.setEffectText(context, bourseTopRow2Effect, bourseInstrumentsEffect, bourseEffectPending);
                                    MarketViewHelper.setPriceText(context, bourseTopRow2Price, bourseInstrumentsPrice, bourseEffectPending);
                                    bourseTopRow2Name.setText(bourseInstrumentsName);
                                    break;
                                case 1:
                                    MarketViewHelper.setEffectText(context, bourseTopRow3Effect, bourseInstrumentsEffect, bourseEffectPending);
                                    MarketViewHelper.setPriceText(context, bourseTopRow3Price, bourseInstrumentsPrice, bourseEffectPending);
                                    bourseTopRow3Name.setText(bourseInstrumentsName);
                                    break;
                                case 2:
                                    MarketViewHelper.setEffectText(context, bourseTopRow4Effect, bourseInstrumentsEffect, bourseEffectPending);
                                    MarketViewHelper.setPriceText(context, bourseTopRow4Price, bourseInstrumentsPrice, bourseEffectPending);
                                    bourseTopRow4Name.setText(bourseInstrumentsName);
                                    break;
                                case 3:
                                    MarketViewHelper.setEffectText(context, bourseTopRow5Effect, bourseInstrumentsEffect, bourseEffectPending);
                                    MarketViewHelper.setPriceText(context, bourseTopRow5Price, bourseInstrumentsPrice, bourseEffectPending);
                                    bourseTopRow5Name.setText(bourseInstrumentsName);
                                    break;
                                case 4:
                                    MarketViewHelper.setEffectText(context, bourseTopRow6Effect, bourseInstrumentsEffect, bourseEffectPending);
                                    MarketViewHelper.setPriceText(context, bourseTopRow6Price, bourseInstrumentsPrice, bourseEffectPending);
                                    bourseTopRow6Name.setText(bourseInstrumentsName);
                                    break;
                                case 5:
                                    MarketViewHelper.setEffectText(context, bourseTopRow7Effect, bourseInstrumentsEffect, bourseEffectPending);
                                    MarketViewHelper.setPriceText(context, bourseTopRow7Price, bourseInstrumentsPrice, bourseEffectPending);
                                    bourseTopRow7Name.setText(bourseInstrumentsName);
                                    break;
                                // Elements after the sixth have no row here and are skipped
                                // without any log.
                                default:
                                    break;
                            }

                        }
                        catch (Exception ex){
                            // Logs the failure and moves on to the next element. The row that
                            // failed keeps whatever it showed before.
                            ex.printStackTrace();
                        }
                    }
                    // Cleared after the loop even when every element failed. The next poll then
                    // passes false to the helpers, as if the rows had already been filled once.
                    bourseEffectPending = false;

                    // Same reading as the bourse effect loop, shifted by the extra row: indices 0
                    // to 6 fill rows 2 to 8, and later elements are ignored.
                    for (int i = 0; i < farabourseInstrumentsEffectArr.length(); i++) {
                        try {
                            String farabourseInstrumentsEffect = "",farabourseInstrumentsPrice = "",farabourseInstrumentsName = "";
                            JSONObject objInstEffect = farabourseInstrumentsEffectArr.getJSONObject(i);
                            farabourseInstrumentsEffect = objInstEffect.getString("effect");
                            farabourseInstrumentsPrice = objInstEffect.getString("final_price");
                            farabourseInstrumentsName = objInstEffect.getString("name");
                            switch (i){
                                case 0:
                                    // Debug logs for the first farabourse row only, under the tag
                                    // fodfos. The effect is printed before the writes and the name
                                    // after them, and neither changes any view.
                                    Log.d("fodfos"," 00 :  " + farabourseInstrumentsEffect);
                                    MarketViewHelper.setEffectText(context, farabourseTopRow2Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow2Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow2Name.setText(farabourseInstrumentsName);
                                    Log.d("fodfos",farabourseInstrumentsName);
                                    break;
                                case 1:
                                    MarketViewHelper.setEffectText(context, farabourseTopRow3Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow3Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow3Name.setText(farabourseInstrumentsName);
                                    break;
                                case 2:
                                    MarketViewHelper.setEffectText(context, farabourseTopRow4Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow4Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow4Name.setText(farabourseInstrumentsName);
                                    break;
                                case 3:
                                    MarketViewHelper.setEffectText(context, farabourseTopRow5Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow5Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow5Name.setText(farabourseInstrumentsName);
                                    break;
                                case 4:
                                    MarketViewHelper.setEffectText(context, farabourseTopRow6Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow6Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow6Name.setText(farabourseInstrumentsName);
                                    break;
                                case 5:
                                    MarketViewHelper.setEffectText(context, farabourseTopRow7Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow7Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow7Name.setText(farabourseInstrumentsName);
                                    break;
                                case 6:
                                    MarketViewHelper.setEffectText(context, farabourseTopRow8Effect, farabourseInstrumentsEffect, farabourseEffectPending);
                                    MarketViewHelper.setPriceText(context, farabourseTopRow8Price, farabourseInstrumentsPrice, farabourseEffectPending);
                                    farabourseTopRow8Name.setText(farabourseInstrumentsName);
                                    break;
                                default:
                                    break;
                            }

                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                    // Cleared after the farabourse effect loop, separately from the bourse flag
                    // cleared above. Each market's effect rows keep their own first-fill state.
                    farabourseEffectPending = false;
                    // Fills bourse symbol cards 1 to 7 from elements 0 to 6. For example, element
                    // 0 drives every bourseSymbol1 view, from the name down to volume. Later
                    // elements have no card.
                    for (int i = 0; i < bourseMostVisitedSymbolsArr.length(); i++) {
                        try {
                            // All eleven keys must be present. Any missing key throws before the
                            // switch, so that card keeps its previous values while the other cards
                            // still update in the same pass.
                            String companyName = "",finalPrice = "",finalPriceChangePercent = "",lastTrade = "",lastTradeChangePercent = "",maximumPrice = "",minimumPrice = "",nameStr = "",quantity = "";
                            String value = "",volume = "";
                            JSONObject objMostVisitedSymbols = bourseMostVisitedSymbolsArr.getJSONObject(i);
                            companyName = objMostVisitedSymbols.getString("company_name");
                            finalPrice = objMostVisitedSymbols.getString("final_price");
                            finalPriceChangePercent = objMostVisitedSymbols.getString("final_price_change_percent");
                            lastTrade = objMostVisitedSymbols.getString("last_trade");
                            lastTradeChangePercent = objMostVisitedSymbols.getString("last_trade_change_percent");
                            maximumPrice = objMostVisitedSymbols.getString("maximum_price");
                            minimumPrice = objMostVisitedSymbols.getString("minimum_price");
                            nameStr = objMostVisitedSymbols.getString("name");
                            quantity = objMostVisitedSymbols.getString("quantity");
                            value = objMostVisitedSymbols.getString("value");
                            volume = objMostVisitedSymbols.getString("volume");
                            switch (i){
                                case 0:
                                    // The change indicator receives the change view and the
                                    // last-trade view, and it runs before the last-trade text is
                                    // written by setColoredText. Quantity, maximum, minimum, value
                                    // and volume are written as colored text and the name through
                                    // setNameText. All ten calls for a card share the table's
                                    // pending flag.
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol1LastTradeChange, bourseSymbol1LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol1LastTrade, lastTrade, bourseTablePending);
                                    // setPercentChange also receives a pair, the final price
                                    // change view and the final price view, again before the final
                                    // price text is written on the next line.
                                    MarketViewHelper.setPercentChange(context, bourseSymbol1FinalPriceChange, bourseSymbol1FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol1FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol1Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol1Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol1MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol1MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol1Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol1Volume, volume, bourseTablePending);
                                    break;
                                case 1:
                                    // Card 2 repeats the calls of card 1 on its own ten views.
                                    // Only the index-to-card mapping differs from one case to the
                                    // next.
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol2LastTradeChange, bourseSymbol2LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol2LastTrade, lastTrade, bourseTablePending);
                                    MarketViewHelper.setPercentChange(context, bourseSymbol2FinalPriceChange, bourseSymbol2FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol2FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol2Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol2Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol2MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol2MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol2Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol2Volume, volume, bourseTablePending);
                                    break;
                                case 2:
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol3LastTradeChange, bourseSymbol3LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol3LastTrade, lastTrade, bourseTablePending);
                                    MarketViewHelper.setPercentChange(context, bourseSymbol3FinalPriceChange, bourseSymbol3FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol3FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol3Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol3Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol3MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol3MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol3Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol3Volume, volume, bourseTablePending);
                                    break;
                                case 3:
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol4LastTradeChange, bourseSymbol4LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol4LastTrade, lastTrade, bourseTablePending);
                                    MarketViewHelper.setPercentChange(context, bourseSymbol4FinalPriceChange, bourseSymbol4FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol4FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol4Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol4Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol4MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol4MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol4Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol4Volume, volume, bourseTablePending);
                                    break;
                                case 4:
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol5LastTradeChange, bourseSymbol5LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol5LastTrade, lastTrade, bourseTablePending);
                                    MarketViewHelper.setPercentChange(context, bourseSymbol5FinalPriceChange, bourseSymbol5FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol5FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol5Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol5Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol5MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol5MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol5Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol5Volume, volume, bourseTablePending);
                                    break;
                                case 5:
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol6LastTradeChange, bourseSymbol6LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol6LastTrade, lastTrade, bourseTablePending);
                                    MarketViewHelper.setPercentChange(context, bourseSymbol6FinalPriceChange, bourseSymbol6FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol6FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol6Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol6Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol6MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol6MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol6Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol6Volume, volume, bourseTablePending);
                                    break;
                                case 6:
                                    MarketViewHelper.setChangeIndicator(context, bourseSymbol7LastTradeChange, bourseSymbol7LastTrade, lastTradeChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol7LastTrade, lastTrade, bourseTablePending);
                                    MarketViewHelper.setPercentChange(context, bourseSymbol7FinalPriceChange, bourseSymbol7FinalPrice, finalPriceChangePercent, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol7FinalPrice, finalPrice, bourseTablePending);
                                    MarketViewHelper.setNameText(context, bourseSymbol7Name, nameStr, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol7Quantity, quantity, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol7MaxPrice, maximumPrice, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol7MinPrice, minimumPrice, bourseTablePending);

                                    MarketViewHelper.setColoredText(context, bourseSymbol7Value, value, bourseTablePending);
                                    MarketViewHelper.setColoredText(context, bourseSymbol7Volume, volume, bourseTablePending);
                                    break;
                                // Elements after the seventh have no bourse card and are dropped.
                                default:
                                    break;
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    // Cleared once for the whole bourse table after all seven cards, whether or
                    // not each card succeeded.
                    bourseTablePending = false;

                    // Same eleven keys and the same card mapping as the bourse table, written to
                    // the farabourse widgets with the farabourse table flag.
                    for (int i = 0; i < farabourseMostVisitedSymbolsArr.length(); i++) {
                        try {
                            // As in the bourse table, a missing key among the eleven skips only
                            // this card for this pass.
                            String companyName = "",finalPrice = "",finalPriceChangePercent = "",lastTrade = "",lastTradeChangePercent = "",maximumPrice = "",minimumPrice = "",nameStr = "",quantity = "";
                            String value = "",volume = "";
                            JSONObject objMostVisitedSymbols = farabourseMostVisitedSymbolsArr.getJSONObject(i);
                            companyName = objMostVisitedSymbols.getString("company_name");
                            finalPrice = objMostVisitedSymbols.getString("final_price");
                            finalPriceChangePercent = objMostVisitedSymbols.getString("final_price_change_percent");
                            lastTrade = objMostVisitedSymbols.getString("last_trade");
                            lastTradeChangePercent = objMostVisitedSymbols.getString("last_trade_change_percent");
                            maximumPrice = objMostVisitedSymbols.getString("maximum_price");
                            minimumPrice = objMostVisitedSymbols.getString("minimum_price");
                            nameStr = objMostVisitedSymbols.getString("name");
                            quantity = objMostVisitedSymbols.getString("quantity");
                            value = objMostVisitedSymbols.getString("value");
                            volume = objMostVisitedSymbols.getString("volume");
                            switch (i){
                                case 0:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol1LastTradeChange, farabourseSymbol1LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol1LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol1FinalPriceChange, farabourseSymbol1FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol1FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol1Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol1Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol1MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol1MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol1Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol1Volume, volume, farabourseTablePending);
                                    break;
                                case 1:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol2LastTradeChange, farabourseSymbol2LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol2LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol2FinalPriceChange, farabourseSymbol2FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol2FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol2Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol2Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol2MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol2MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol2Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol2Volume, volume, farabourseTablePending);
                                    break;
                                case 2:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol3LastTradeChange, farabourseSymbol3LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol3LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol3FinalPriceChange, farabourseSymbol3FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol3FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol3Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol3Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol3MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol3MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol3Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol3Volume, volume, farabourseTablePending);
                                    break;
                                case 3:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol4LastTradeChange, farabourseSymbol4LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol4LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol4FinalPriceChange, farabourseSymbol4FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol4FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol4Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol4Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol4MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol4MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol4Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol4Volume, volume, farabourseTablePending);
                                    break;
                                case 4:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol5LastTradeChange, farabourseSymbol5LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol5LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol5FinalPriceChange, farabourseSymbol5FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol5FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol5Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol5Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol5MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol5MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol5Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol5Volume, volume, farabourseTablePending);
                                    break;
                                case 5:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol6LastTradeChange, farabourseSymbol6LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol6LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol6FinalPriceChange, farabourseSymbol6FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol6FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol6Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol6Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol6MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol6MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol6Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol6Volume, volume, farabourseTablePending);
                                    break;
                                case 6:
                                    MarketViewHelper.setChangeIndicator(context, farabourseSymbol7LastTradeChange, farabourseSymbol7LastTrade, lastTradeChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol7LastTrade, lastTrade, farabourseTablePending);
                                    MarketViewHelper.setPercentChange(context, farabourseSymbol7FinalPriceChange, farabourseSymbol7FinalPrice, finalPriceChangePercent, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol7FinalPrice, finalPrice, farabourseTablePending);
                                    MarketViewHelper.setNameText(context, farabourseSymbol7Name, nameStr, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol7Quantity, quantity, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol7MaxPrice, maximumPrice, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol7MinPrice, minimumPrice, farabourseTablePending);

                                    MarketViewHelper.setColoredText(context, farabourseSymbol7Value, value, farabourseTablePending);
                                    MarketViewHelper.setColoredText(context, farabourseSymbol7Volume, volume, farabourseTablePending);
                                    break;
                                default:
                                    break;
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    // Only the summary reads further down can throw to the outer catch. Once this
                    // point is reached, both effect flags and both table flags are already
                    // cleared, even if a summary fails later.
                    farabourseTablePending = false;

                    // Selected indices exist only for bourse. Elements 0 to 6 fill index cards 1
                    // to 7, and all seven keys must be present or the card keeps its old values.
                    for (int i = 0; i < bourseSelectedIndicesArr.length(); i++) {
                        try {
                            String amount = "", change = "", changePercent = "", maximum = "", minimum = "", name = "", publishment = "";
                            JSONObject objSelectedIndices = bourseSelectedIndicesArr.getJSONObject(i);
                            amount = objSelectedIndices.getString("amount");
                            change = objSelectedIndices.getString("change");
                            changePercent = objSelectedIndices.getString("change_percent");
                            maximum = objSelectedIndices.getString("maximum");
                            minimum = objSelectedIndices.getString("minimum");
                            name = objSelectedIndices.getString("name");
                            publishment = objSelectedIndices.getString("publishment");
                            switch (i) {
                                case 0:
                                    // Each field has its own helper. setTrendText gets the percent
                                    // view and the change view, and maximum and minimum share
                                    // setRangeText. The change view is written by setSignedValue
                                    // before setTrendText receives it, so any reading of it inside
                                    // setTrendText sees the new value.
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex1Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex1Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex1ChangePercent, bourseSelectedIndex1Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex1Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex1Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex1Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex1Minimum, minimum, bourseIndexPending);
                                    break;
                                case 1:
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex2Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex2Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex2ChangePercent, bourseSelectedIndex2Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex2Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex2Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex2Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex2Minimum, minimum, bourseIndexPending);
                                    break;
                                case 2:
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex3Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex3Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex3ChangePercent, bourseSelectedIndex3Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex3Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex3Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex3Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex3Minimum, minimum, bourseIndexPending);
                                    break;
                                case 3:
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex4Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex4Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex4ChangePercent, bourseSelectedIndex4Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex4Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex4Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex4Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex4Minimum, minimum, bourseIndexPending);
                                    break;
                                case 4:
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex5Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex5Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex5ChangePercent, bourseSelectedIndex5Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex5Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex5Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex5Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex5Minimum, minimum, bourseIndexPending);
                                    break;
                                case 5:
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex6Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex6Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex6ChangePercent, bourseSelectedIndex6Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex6Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex6Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex6Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex6Minimum, minimum, bourseIndexPending);
                                    break;
                                case 6:
                                    MarketViewHelper.setIndexName(context, bourseSelectedIndex7Name, name, bourseIndexPending);
                                    MarketViewHelper.setSignedValue(context, bourseSelectedIndex7Change, change, bourseIndexPending);
                                    MarketViewHelper.setTrendText(context, bourseSelectedIndex7ChangePercent, bourseSelectedIndex7Change, changePercent, bourseIndexPending);
                                    MarketViewHelper.setAmountText(context, bourseSelectedIndex7Amount, amount, bourseIndexPending);
                                    MarketViewHelper.setPublishmentText(context, bourseSelectedIndex7Publication, publishment, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex7Maximum, maximum, bourseIndexPending);
                                    MarketViewHelper.setRangeText(context, bourseSelectedIndex7Minimum, minimum, bourseIndexPending);
                                    break;
                                // Elements after the seventh have no index card and are ignored.
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // Cleared after the index loop. From here on, only the summary reads can still
                    // send control to the outer catch.
                    bourseIndexPending = false;

                    // Wraps the summary's JSON text in brackets and parses it again. The result is
                    // an array whose single element equals bourseSummaryObj, so reading from
                    // bourseSummaryEntry gives the same values as reading that object directly.
                    JSONArray bourseSummaryArr = new JSONArray("[" + bourseSummaryObj + "]");
                    JSONObject bourseSummaryEntry = bourseSummaryArr.getJSONObject(0);
                    // All ten keys are read before any view is written. One missing key throws to
                    // the outer catch, which leaves the bourse summary views, the whole farabourse
                    // summary and both summary flags as they were.
                    String bourseMarketValue = bourseSummaryEntry.getString("market_value");
                    String bourseOverallIndex = bourseSummaryEntry.getString("overall_index");
                    String bourseOverallIndexChange = bourseSummaryEntry.getString("overall_index_change");
                    String bourseOverallIndexWeight = bourseSummaryEntry.getString("overall_index_weight");
                    String bourseOverallIndexWeightChange = bourseSummaryEntry.getString("overall_index_weight_change");
                    String boursePricesData = bourseSummaryEntry.getString("prices_data");
                    String bourseState = bourseSummaryEntry.getString("state");
                    String bourseTradesQuantity = bourseSummaryEntry.getString("trades_quantity");
                    String bourseTradesValue = bourseSummaryEntry.getString("trades_value");
                    String bourseTradesVolume = bourseSummaryEntry.getString("trades_volume");
                    // The two change fields use setSummaryChange and the other eight use
                    // setSummaryText, all with the bourse summary flag.
                    MarketViewHelper.setSummaryText(context, bourseSummaryState, bourseState, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryOverallIndex, bourseOverallIndex, bourseSummaryPending);
                    MarketViewHelper.setSummaryChange(context, bourseSummaryOverallIndexChange, bourseOverallIndexChange, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryOverallIndexWeight, bourseOverallIndexWeight, bourseSummaryPending);
                    MarketViewHelper.setSummaryChange(context, bourseSummaryOverallIndexWeightChange, bourseOverallIndexWeightChange, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryMarketValue, bourseMarketValue, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryPricesData, boursePricesData, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryTradesQuantity, bourseTradesQuantity, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryTradesValue, bourseTradesValue, bourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, bourseSummaryTradesVolume, bourseTradesVolume, bourseSummaryPending);
                    // Cleared only when all ten bourse summary views were written. A failure above
                    // keeps it true for the next poll.
                    bourseSummaryPending = false;

                    // The same wrap-and-read for the farabourse summary, with eight keys because
                    // there are no weight fields. This block runs only if the bourse summary block
                    // finished.
                    JSONArray farabourseSummaryArr = new JSONArray("[" + farabourseSummaryObj + "]");
                    JSONObject farabourseSummaryEntry = farabourseSummaryArr.getJSONObject(0);
                    String farabourseMarketValue = farabourseSummaryEntry.getString("market_value");
                    String farabourseOverallIndex = farabourseSummaryEntry.getString("overall_index");
                    String farabourseOverallIndexChange = farabourseSummaryEntry.getString("overall_index_change");
                    String faraboursePricesData = farabourseSummaryEntry.getString("prices_data");
                    String farabourseState = farabourseSummaryEntry.getString("state");
                    String farabourseTradesQuantity = farabourseSummaryEntry.getString("trades_quantity");
                    String farabourseTradesValue = farabourseSummaryEntry.getString("trades_value");
                    String farabourseTradesVolume = farabourseSummaryEntry.getString("trades_volume");
                    MarketViewHelper.setSummaryText(context, farabourseSummaryState, farabourseState, farabourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, farabourseSummaryOverallIndex, farabourseOverallIndex, farabourseSummaryPending);
                    MarketViewHelper.setSummaryChange(context, farabourseSummaryOverallIndexChange, farabourseOverallIndexChange, farabourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, farabourseSummaryMarketValue, farabourseMarketValue, farabourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, farabourseSummaryPricesData, faraboursePricesData, farabourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, farabourseSummaryTradesQuantity, farabourseTradesQuantity, farabourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, farabourseSummaryTradesValue, farabourseTradesValue, farabourseSummaryPending);
                    MarketViewHelper.setSummaryText(context, farabourseSummaryTradesVolume, farabourseTradesVolume, farabourseSummaryPending);
                    // Last step of a complete fill. Reaching it means every section of both
                    // markets was processed without an outer failure.
                    farabourseSummaryPending = false;
                }
                catch (Exception ex){
                    // Catches failures outside the per-element loops. Sections already written
                    // stay written, and the later ones are skipped. The spinners are stopped after
                    // this catch, so they stop on a full fill and on a parse failure alike.
                    ex.printStackTrace();
                }
                // stop the refresh indicators
                bourseRefresh.setRefreshing(false);
                farabourseRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            // Called on a network or HTTP failure. No view changes and the flags keep their
            // values; only the spinners stop. A re-post scheduled below still runs, so polling
            // goes on after an error.
            @Override
            public void onErrorResponse(VolleyError error) {
                // stop the refresh indicators
                bourseRefresh.setRefreshing(false);
                farabourseRefresh.setRefreshing(false);
            }
        });
        // The enqueue returns immediately. The fill happens later in the listeners above, on the
        // main thread.
        RequestQueues.getInstance(context).addToRequestQueue(request);
        // The next call is posted when this call starts, not when its response arrives. Calls are
        // therefore 1500 ms apart however long a response takes, and two responses can be in
        // flight at once. For example, after a check answered at time t, loads start at t+300,
        // t+1800, t+3300 and so on.
        if(scheduleRefresh){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each re-run first stops both spinners. A spinner started by a pull is
                    // therefore cleared within 1500 ms, even if the response to that pull is slow.
                    bourseRefresh.setRefreshing(false);
                    farabourseRefresh.setRefreshing(false);
                    loadMarketData(context);
                }
            },1500);
        }
    }

    /**
     * Builds the market screen on each view creation. It resets the pending flags, binds every
     * widget to its static field, installs the toggles and tab switching, decides access from
     * UserSession, and then either starts loading with pull-to-refresh or shows the prompt. The
     * banner ad is loaded last, on both paths.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as onCreateView requires. The fragment manager
        // attaches the returned view itself.
        View myview = inflater.inflate(
                R.layout.fragment_5, container, false);
        hostActivity = getActivity();

        // Every section starts as pending, so the first fill after this view is created passes
        // true to the helpers.
        bourseEffectPending = true;
        bourseTablePending = true;
        bourseIndexPending = true;
        bourseSummaryPending = true;
        farabourseEffectPending = true;
        farabourseTablePending = true;
        farabourseSummaryPending = true;

        // The bourse container is found first because the toggles and the loader stop both
        // spinners. Both fields must be set before any request can call back.
        bourseRefresh = myview.findViewById(R.id.Swipe1_Fr5);
        farabourseRefresh = myview.findViewById(R.id.Swipe2_Fr5);

        // Both spinners start before access is decided. The load callbacks and the delayed
        // re-posts are the code that stops them.
        bourseRefresh.setRefreshing(true);
        farabourseRefresh.setRefreshing(true);
        buyAccountFrame = myview.findViewById(R.id.FrLayoutBuyAcc);
        messageText = myview.findViewById(R.id.IncShowMsg_TxtMsg);

        okButton = myview.findViewById(R.id.IncShowMsg_BtnOk);
        loginButton = myview.findViewById(R.id.IncShowMsg_BtnLogin);

        // Bourse effect row ids follow Fr5TxtB1R{row}F{field}: F1 is the effect, F2 the price and
        // F3 the name. The row number in the id matches the number in the field name.
        bourseTopRow2Effect = myview.findViewById(R.id.Fr5TxtB1R2F1);
        bourseTopRow2Price = myview.findViewById(R.id.Fr5TxtB1R2F2);
        bourseTopRow2Name = myview.findViewById(R.id.Fr5TxtB1R2F3);
        bourseTopRow3Effect = myview.findViewById(R.id.Fr5TxtB1R3F1);
        bourseTopRow3Price = myview.findViewById(R.id.Fr5TxtB1R3F2);
        bourseTopRow3Name = myview.findViewById(R.id.Fr5TxtB1R3F3);
        bourseTopRow4Effect = myview.findViewById(R.id.Fr5TxtB1R4F1);
        bourseTopRow4Price = myview.findViewById(R.id.Fr5TxtB1R4F2);
        bourseTopRow4Name = myview.findViewById(R.id.Fr5TxtB1R4F3);
        bourseTopRow5Effect = myview.findViewById(R.id.Fr5TxtB1R5F1);
        bourseTopRow5Price = myview.findViewById(R.id.Fr5TxtB1R5F2);
        bourseTopRow5Name = myview.findViewById(R.id.Fr5TxtB1R5F3);
        bourseTopRow6Effect = myview.findViewById(R.id.Fr5TxtB1R6F1);
        bourseTopRow6Price = myview.findViewById(R.id.Fr5TxtB1R6F2);
        bourseTopRow6Name = myview.findViewById(R.id.Fr5TxtB1R6F3);
        bourseTopRow7Effect = myview.findViewById(R.id.Fr5TxtB1R7F1);
        bourseTopRow7Price = myview.findViewById(R.id.Fr5TxtB1R7F2);
        bourseTopRow7Name = myview.findViewById(R.id.Fr5TxtB1R7F3);

        // Symbol card ids follow Fr5TxtB2{card}R{row}F{field}. Row 2 holds the two change views,
        // last trade, final price and name as F0 to F4. Row 4 holds quantity, maximum and minimum,
        // and row 6 holds value and volume.
        bourseSymbol1LastTradeChange = myview.findViewById(R.id.Fr5TxtB21R2F0);
        bourseSymbol1LastTrade = myview.findViewById(R.id.Fr5TxtB21R2F1);
        bourseSymbol1FinalPriceChange = myview.findViewById(R.id.Fr5TxtB21R2F2);
        bourseSymbol1FinalPrice = myview.findViewById(R.id.Fr5TxtB21R2F3);
        bourseSymbol1Name = myview.findViewById(R.id.Fr5TxtB21R2F4);
        bourseSymbol1Quantity = myview.findViewById(R.id.Fr5TxtB21R4F1);
        bourseSymbol1MaxPrice = myview.findViewById(R.id.Fr5TxtB21R4F2);
        bourseSymbol1MinPrice = myview.findViewById(R.id.Fr5TxtB21R4F3);
        bourseSymbol1Value = myview.findViewById(R.id.Fr5TxtB21R6F2);
        bourseSymbol1Volume = myview.findViewById(R.id.Fr5TxtB21R6F3);
        bourseSymbol2LastTradeChange = myview.findViewById(R.id.Fr5TxtB22R2F0);
        bourseSymbol2LastTrade = myview.findViewById(R.id.Fr5TxtB22R2F1);
        bourseSymbol2FinalPriceChange = myview.findViewById(R.id.Fr5TxtB22R2F2);
        bourseSymbol2FinalPrice = myview.findViewById(R.id.Fr5TxtB22R2F3);
        bourseSymbol2Name = myview.findViewById(R.id.Fr5TxtB22R2F4);
        bourseSymbol2Quantity = myview.findViewById(R.id.Fr5TxtB22R4F1);
        bourseSymbol2MaxPrice = myview.findViewById(R.id.Fr5TxtB22R4F2);
        bourseSymbol2MinPrice = myview.findViewById(R.id.Fr5TxtB22R4F3);
        bourseSymbol2Value = myview.findViewById(R.id.Fr5TxtB22R6F2);
        bourseSymbol2Volume = myview.findViewById(R.id.Fr5TxtB22R6F3);
        bourseSymbol3LastTradeChange = myview.findViewById(R.id.Fr5TxtB23R2F0);
        bourseSymbol3LastTrade = myview.findViewById(R.id.Fr5TxtB23R2F1);
        bourseSymbol3FinalPriceChange = myview.findViewById(R.id.Fr5TxtB23R2F2);
        bourseSymbol3FinalPrice = myview.findViewById(R.id.Fr5TxtB23R2F3);
        bourseSymbol3Name = myview.findViewById(R.id.Fr5TxtB23R2F4);
        bourseSymbol3Quantity = myview.findViewById(R.id.Fr5TxtB23R4F1);
        bourseSymbol3MaxPrice = myview.findViewById(R.id.Fr5TxtB23R4F2);
        bourseSymbol3MinPrice = myview.findViewById(R.id.Fr5TxtB23R4F3);
        bourseSymbol3Value = myview.findViewById(R.id.Fr5TxtB23R6F2);
        bourseSymbol3Volume = myview.findViewById(R.id.Fr5TxtB23R6F3);
        bourseSymbol4LastTradeChange = myview.findViewById(R.id.Fr5TxtB24R2F0);
        bourseSymbol4LastTrade = myview.findViewById(R.id.Fr5TxtB24R2F1);
        bourseSymbol4FinalPriceChange = myview.findViewById(R.id.Fr5TxtB24R2F2);
        bourseSymbol4FinalPrice = myview.findViewById(R.id.Fr5TxtB24R2F3);
        bourseSymbol4Name = myview.findViewById(R.id.Fr5TxtB24R2F4);
        bourseSymbol4Quantity = myview.findViewById(R.id.Fr5TxtB24R4F1);
        bourseSymbol4MaxPrice = myview.findViewById(R.id.Fr5TxtB24R4F2);
        bourseSymbol4MinPrice = myview.findViewById(R.id.Fr5TxtB24R4F3);
        bourseSymbol4Value = myview.findViewById(R.id.Fr5TxtB24R6F2);
        bourseSymbol4Volume = myview.findViewById(R.id.Fr5TxtB24R6F3);
        bourseSymbol5LastTradeChange = myview.findViewById(R.id.Fr5TxtB25R2F0);
        bourseSymbol5LastTrade = myview.findViewById(R.id.Fr5TxtB25R2F1);
        bourseSymbol5FinalPriceChange = myview.findViewById(R.id.Fr5TxtB25R2F2);
        bourseSymbol5FinalPrice = myview.findViewById(R.id.Fr5TxtB25R2F3);
        bourseSymbol5Name = myview.findViewById(R.id.Fr5TxtB25R2F4);
        bourseSymbol5Quantity = myview.findViewById(R.id.Fr5TxtB25R4F1);
        bourseSymbol5MaxPrice = myview.findViewById(R.id.Fr5TxtB25R4F2);
        bourseSymbol5MinPrice = myview.findViewById(R.id.Fr5TxtB25R4F3);
        bourseSymbol5Value = myview.findViewById(R.id.Fr5TxtB25R6F2);
        bourseSymbol5Volume = myview.findViewById(R.id.Fr5TxtB25R6F3);
        bourseSymbol6LastTradeChange = myview.findViewById(R.id.Fr5TxtB26R2F0);
        bourseSymbol6LastTrade = myview.findViewById(R.id.Fr5TxtB26R2F1);
        bourseSymbol6FinalPriceChange = myview.findViewById(R.id.Fr5TxtB26R2F2);
        bourseSymbol6FinalPrice = myview.findViewById(R.id.Fr5TxtB26R2F3);
        bourseSymbol6Name = myview.findViewById(R.id.Fr5TxtB26R2F4);
        bourseSymbol6Quantity = myview.findViewById(R.id.Fr5TxtB26R4F1);
        bourseSymbol6MaxPrice = myview.findViewById(R.id.Fr5TxtB26R4F2);
        bourseSymbol6MinPrice = myview.findViewById(R.id.Fr5TxtB26R4F3);
        bourseSymbol6Value = myview.findViewById(R.id.Fr5TxtB26R6F2);
        bourseSymbol6Volume = myview.findViewById(R.id.Fr5TxtB26R6F3);
        bourseSymbol7LastTradeChange = myview.findViewById(R.id.Fr5TxtB27R2F0);
        bourseSymbol7LastTrade = myview.findViewById(R.id.Fr5TxtB27R2F1);
        bourseSymbol7FinalPriceChange = myview.findViewById(R.id.Fr5TxtB27R2F2);
        bourseSymbol7FinalPrice = myview.findViewById(R.id.Fr5TxtB27R2F3);
        bourseSymbol7Name = myview.findViewById(R.id.Fr5TxtB27R2F4);
        bourseSymbol7Quantity = myview.findViewById(R.id.Fr5TxtB27R4F1);
        bourseSymbol7MaxPrice = myview.findViewById(R.id.Fr5TxtB27R4F2);
        bourseSymbol7MinPrice = myview.findViewById(R.id.Fr5TxtB27R4F3);
        bourseSymbol7Value = myview.findViewById(R.id.Fr5TxtB27R6F2);
        bourseSymbol7Volume = myview.findViewById(R.id.Fr5TxtB27R6F3);

        // LinB2{card} is the header area of a symbol card and the click target for its toggle.
        bourseSymbol1Header = myview.findViewById(R.id.LinB21);
        bourseSymbol2Header = myview.findViewById(R.id.LinB22);
        bourseSymbol3Header = myview.findViewById(R.id.LinB23);
        bourseSymbol4Header = myview.findViewById(R.id.LinB24);
        bourseSymbol5Header = myview.findViewById(R.id.LinB25);
        bourseSymbol6Header = myview.findViewById(R.id.LinB26);
        bourseSymbol7Header = myview.findViewById(R.id.LinB27);

        // LinB2{card}R3 to R6 are the collapsible rows. Rows 4 and 6 contain text views bound
        // above, so collapsing hides data that the loader keeps updating.
        bourseSymbol1DetailRow3 = myview.findViewById(R.id.LinB21R3);
        bourseSymbol1DetailRow4 = myview.findViewById(R.id.LinB21R4);
        bourseSymbol1DetailRow5 = myview.findViewById(R.id.LinB21R5);
        bourseSymbol1DetailRow6 = myview.findViewById(R.id.LinB21R6);
        bourseSymbol2DetailRow3 = myview.findViewById(R.id.LinB22R3);
        bourseSymbol2DetailRow4 = myview.findViewById(R.id.LinB22R4);
        bourseSymbol2DetailRow5 = myview.findViewById(R.id.LinB22R5);
        bourseSymbol2DetailRow6 = myview.findViewById(R.id.LinB22R6);
        bourseSymbol3DetailRow3 = myview.findViewById(R.id.LinB23R3);
        bourseSymbol3DetailRow4 = myview.findViewById(R.id.LinB23R4);
        bourseSymbol3DetailRow5 = myview.findViewById(R.id.LinB23R5);
        bourseSymbol3DetailRow6 = myview.findViewById(R.id.LinB23R6);
        bourseSymbol4DetailRow3 = myview.findViewById(R.id.LinB24R3);
        bourseSymbol4DetailRow4 = myview.findViewById(R.id.LinB24R4);
        bourseSymbol4DetailRow5 = myview.findViewById(R.id.LinB24R5);
        bourseSymbol4DetailRow6 = myview.findViewById(R.id.LinB24R6);
        bourseSymbol5DetailRow3 = myview.findViewById(R.id.LinB25R3);
        bourseSymbol5DetailRow4 = myview.findViewById(R.id.LinB25R4);
        bourseSymbol5DetailRow5 = myview.findViewById(R.id.LinB25R5);
        bourseSymbol5DetailRow6 = myview.findViewById(R.id.LinB25R6);
        bourseSymbol6DetailRow3 = myview.findViewById(R.id.LinB26R3);
        bourseSymbol6DetailRow4 = myview.findViewById(R.id.LinB26R4);
        bourseSymbol6DetailRow5 = myview.findViewById(R.id.LinB26R5);
        bourseSymbol6DetailRow6 = myview.findViewById(R.id.LinB26R6);
        bourseSymbol7DetailRow3 = myview.findViewById(R.id.LinB27R3);
        bourseSymbol7DetailRow4 = myview.findViewById(R.id.LinB27R4);
        bourseSymbol7DetailRow5 = myview.findViewById(R.id.LinB27R5);
        bourseSymbol7DetailRow6 = myview.findViewById(R.id.LinB27R6);

        // Toggle labels and icons of the bourse symbol cards, from TxtBtnShow2{card} and
        // ImgBtnShow2{card}. Each pair is read and written only by the listener of the same card.
        bourseSymbol1ToggleText = myview.findViewById(R.id.TxtBtnShow21);
        bourseSymbol2ToggleText = myview.findViewById(R.id.TxtBtnShow22);
        bourseSymbol3ToggleText = myview.findViewById(R.id.TxtBtnShow23);
        bourseSymbol4ToggleText = myview.findViewById(R.id.TxtBtnShow24);
        bourseSymbol5ToggleText = myview.findViewById(R.id.TxtBtnShow25);
        bourseSymbol6ToggleText = myview.findViewById(R.id.TxtBtnShow26);
        bourseSymbol7ToggleText = myview.findViewById(R.id.TxtBtnShow27);

        bourseSymbol1ToggleIcon = myview.findViewById(R.id.ImgBtnShow21);
        bourseSymbol2ToggleIcon = myview.findViewById(R.id.ImgBtnShow22);
        bourseSymbol3ToggleIcon = myview.findViewById(R.id.ImgBtnShow23);
        bourseSymbol4ToggleIcon = myview.findViewById(R.id.ImgBtnShow24);
        bourseSymbol5ToggleIcon = myview.findViewById(R.id.ImgBtnShow25);
        bourseSymbol6ToggleIcon = myview.findViewById(R.id.ImgBtnShow26);
        bourseSymbol7ToggleIcon = myview.findViewById(R.id.ImgBtnShow27);

        // A click reads the label. If it equals the text that the else branch pairs with the show
        // icon, the card expands: the label changes to the other text, the hide icon appears and
        // the rows become VISIBLE. Any other label, including a different starting text from the
        // layout, collapses the card and restores the show text and icon. After the first click,
        // the label alternates between the two texts.
        bourseSymbol1Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol1ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol1ToggleText.setText("پنهان");
                    // getContext() is called at click time, so the fragment must still be attached
                    // when the header is tapped. The icon is loaded from the fragment's resources
                    // on every click.
                    bourseSymbol1ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol1ToggleText.setText("بیشتر");
                    bourseSymbol1ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                // GONE, not INVISIBLE, so collapsed rows take up no space and the card shrinks to
                // its header and row 2.
                bourseSymbol1DetailRow3.setVisibility(visibilityResult);
                bourseSymbol1DetailRow4.setVisibility(visibilityResult);
                bourseSymbol1DetailRow5.setVisibility(visibilityResult);
                bourseSymbol1DetailRow6.setVisibility(visibilityResult);
            }
        });

        // Card 2 repeats card 1's toggle with its own label, icon and rows. Each card's state is
        // independent because it lives in that card's own label.
        bourseSymbol2Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol2ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol2ToggleText.setText("پنهان");
                    bourseSymbol2ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol2ToggleText.setText("بیشتر");
                    bourseSymbol2ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSymbol2DetailRow3.setVisibility(visibilityResult);
                bourseSymbol2DetailRow4.setVisibility(visibilityResult);
                bourseSymbol2DetailRow5.setVisibility(visibilityResult);
                bourseSymbol2DetailRow6.setVisibility(visibilityResult);
            }
        });

        // Cards 3 to 7 differ from card 1 only in the widgets they touch. Expanding one card never
        // changes another.
        bourseSymbol3Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol3ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol3ToggleText.setText("پنهان");
                    bourseSymbol3ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol3ToggleText.setText("بیشتر");
                    bourseSymbol3ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSymbol3DetailRow3.setVisibility(visibilityResult);
                bourseSymbol3DetailRow4.setVisibility(visibilityResult);
                bourseSymbol3DetailRow5.setVisibility(visibilityResult);
                bourseSymbol3DetailRow6.setVisibility(visibilityResult);
            }
        });

        bourseSymbol4Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol4ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol4ToggleText.setText("پنهان");
                    bourseSymbol4ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol4ToggleText.setText("بیشتر");
                    bourseSymbol4ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSymbol4DetailRow3.setVisibility(visibilityResult);
                bourseSymbol4DetailRow4.setVisibility(visibilityResult);
                bourseSymbol4DetailRow5.setVisibility(visibilityResult);
                bourseSymbol4DetailRow6.setVisibility(visibilityResult);
            }
        });

        bourseSymbol5Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol5ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol5ToggleText.setText("پنهان");
                    bourseSymbol5ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol5ToggleText.setText("بیشتر");
                    bourseSymbol5ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSymbol5DetailRow3.setVisibility(visibilityResult);
                bourseSymbol5DetailRow4.setVisibility(visibilityResult);
                bourseSymbol5DetailRow5.setVisibility(visibilityResult);
                bourseSymbol5DetailRow6.setVisibility(visibilityResult);
            }
        });

        bourseSymbol6Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol6ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol6ToggleText.setText("پنهان");
                    bourseSymbol6ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol6ToggleText.setText("بیشتر");
                    bourseSymbol6ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSymbol6DetailRow3.setVisibility(visibilityResult);
                bourseSymbol6DetailRow4.setVisibility(visibilityResult);
                bourseSymbol6DetailRow5.setVisibility(visibilityResult);
                bourseSymbol6DetailRow6.setVisibility(visibilityResult);
            }
        });

        bourseSymbol7Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSymbol7ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSymbol7ToggleText.setText("پنهان");
                    bourseSymbol7ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSymbol7ToggleText.setText("بیشتر");
                    bourseSymbol7ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSymbol7DetailRow3.setVisibility(visibilityResult);
                bourseSymbol7DetailRow4.setVisibility(visibilityResult);
                bourseSymbol7DetailRow5.setVisibility(visibilityResult);
                bourseSymbol7DetailRow6.setVisibility(visibilityResult);
            }
        });

        // Index card ids follow Fr5TxtB3{card}. R0F0 is the name. R2F0 to R2F3 are change,
        // percent, amount and publication. R4F2 and R4F3 are maximum and minimum.
        bourseSelectedIndex1Name = myview.findViewById(R.id.Fr5TxtB31R0F0);
        bourseSelectedIndex1Change = myview.findViewById(R.id.Fr5TxtB31R2F0);
        bourseSelectedIndex1ChangePercent = myview.findViewById(R.id.Fr5TxtB31R2F1);
        bourseSelectedIndex1Amount = myview.findViewById(R.id.Fr5TxtB31R2F2);
        bourseSelectedIndex1Publication = myview.findViewById(R.id.Fr5TxtB31R2F3);
        bourseSelectedIndex1Maximum = myview.findViewById(R.id.Fr5TxtB31R4F2);
        bourseSelectedIndex1Minimum = myview.findViewById(R.id.Fr5TxtB31R4F3);

        bourseSelectedIndex2Name = myview.findViewById(R.id.Fr5TxtB32R0F0);
        bourseSelectedIndex2Change = myview.findViewById(R.id.Fr5TxtB32R2F0);
        bourseSelectedIndex2ChangePercent = myview.findViewById(R.id.Fr5TxtB32R2F1);
        bourseSelectedIndex2Amount = myview.findViewById(R.id.Fr5TxtB32R2F2);
        bourseSelectedIndex2Publication = myview.findViewById(R.id.Fr5TxtB32R2F3);
        bourseSelectedIndex2Maximum = myview.findViewById(R.id.Fr5TxtB32R4F2);
        bourseSelectedIndex2Minimum = myview.findViewById(R.id.Fr5TxtB32R4F3);

        bourseSelectedIndex3Name = myview.findViewById(R.id.Fr5TxtB33R0F0);
        bourseSelectedIndex3Change = myview.findViewById(R.id.Fr5TxtB33R2F0);
        bourseSelectedIndex3ChangePercent = myview.findViewById(R.id.Fr5TxtB33R2F1);
        bourseSelectedIndex3Amount = myview.findViewById(R.id.Fr5TxtB33R2F2);
        bourseSelectedIndex3Publication = myview.findViewById(R.id.Fr5TxtB33R2F3);
        bourseSelectedIndex3Maximum = myview.findViewById(R.id.Fr5TxtB33R4F2);
        bourseSelectedIndex3Minimum = myview.findViewById(R.id.Fr5TxtB33R4F3);

        bourseSelectedIndex4Name = myview.findViewById(R.id.Fr5TxtB34R0F0);
        bourseSelectedIndex4Change = myview.findViewById(R.id.Fr5TxtB34R2F0);
        bourseSelectedIndex4ChangePercent = myview.findViewById(R.id.Fr5TxtB34R2F1);
        bourseSelectedIndex4Amount = myview.findViewById(R.id.Fr5TxtB34R2F2);
        bourseSelectedIndex4Publication = myview.findViewById(R.id.Fr5TxtB34R2F3);
        bourseSelectedIndex4Maximum = myview.findViewById(R.id.Fr5TxtB34R4F2);
        bourseSelectedIndex4Minimum = myview.findViewById(R.id.Fr5TxtB34R4F3);

        bourseSelectedIndex5Name = myview.findViewById(R.id.Fr5TxtB35R0F0);
        bourseSelectedIndex5Change = myview.findViewById(R.id.Fr5TxtB35R2F0);
        bourseSelectedIndex5ChangePercent = myview.findViewById(R.id.Fr5TxtB35R2F1);
        bourseSelectedIndex5Amount = myview.findViewById(R.id.Fr5TxtB35R2F2);
        bourseSelectedIndex5Publication = myview.findViewById(R.id.Fr5TxtB35R2F3);
        bourseSelectedIndex5Maximum = myview.findViewById(R.id.Fr5TxtB35R4F2);
        bourseSelectedIndex5Minimum = myview.findViewById(R.id.Fr5TxtB35R4F3);

        bourseSelectedIndex6Name = myview.findViewById(R.id.Fr5TxtB36R0F0);
        bourseSelectedIndex6Change = myview.findViewById(R.id.Fr5TxtB36R2F0);
        bourseSelectedIndex6ChangePercent = myview.findViewById(R.id.Fr5TxtB36R2F1);
        bourseSelectedIndex6Amount = myview.findViewById(R.id.Fr5TxtB36R2F2);
        bourseSelectedIndex6Publication = myview.findViewById(R.id.Fr5TxtB36R2F3);
        bourseSelectedIndex6Maximum = myview.findViewById(R.id.Fr5TxtB36R4F2);
        bourseSelectedIndex6Minimum = myview.findViewById(R.id.Fr5TxtB36R4F3);

        bourseSelectedIndex7Name = myview.findViewById(R.id.Fr5TxtB37R0F0);
        bourseSelectedIndex7Change = myview.findViewById(R.id.Fr5TxtB37R2F0);
        bourseSelectedIndex7ChangePercent = myview.findViewById(R.id.Fr5TxtB37R2F1);
        bourseSelectedIndex7Amount = myview.findViewById(R.id.Fr5TxtB37R2F2);
        bourseSelectedIndex7Publication = myview.findViewById(R.id.Fr5TxtB37R2F3);
        bourseSelectedIndex7Maximum = myview.findViewById(R.id.Fr5TxtB37R4F2);
        bourseSelectedIndex7Minimum = myview.findViewById(R.id.Fr5TxtB37R4F3);


        // LinB3{card} headers are the click targets for the index card toggles.
        bourseSelectedIndex1Header = myview.findViewById(R.id.LinB31);
        bourseSelectedIndex2Header = myview.findViewById(R.id.LinB32);
        bourseSelectedIndex3Header = myview.findViewById(R.id.LinB33);
        bourseSelectedIndex4Header = myview.findViewById(R.id.LinB34);
        bourseSelectedIndex5Header = myview.findViewById(R.id.LinB35);
        bourseSelectedIndex6Header = myview.findViewById(R.id.LinB36);
        bourseSelectedIndex7Header = myview.findViewById(R.id.LinB37);


        // Index toggle labels, read and written only by the matching header's listener, with the
        // same two texts as the symbol cards.
        bourseSelectedIndex1ToggleText = myview.findViewById(R.id.TxtBtnShow31);
        bourseSelectedIndex2ToggleText = myview.findViewById(R.id.TxtBtnShow32);
        bourseSelectedIndex3ToggleText = myview.findViewById(R.id.TxtBtnShow33);
        bourseSelectedIndex4ToggleText = myview.findViewById(R.id.TxtBtnShow34);
        bourseSelectedIndex5ToggleText = myview.findViewById(R.id.TxtBtnShow35);
        bourseSelectedIndex6ToggleText = myview.findViewById(R.id.TxtBtnShow36);
        bourseSelectedIndex7ToggleText = myview.findViewById(R.id.TxtBtnShow37);


        bourseSelectedIndex1ToggleIcon = myview.findViewById(R.id.ImgBtnShow31);
        bourseSelectedIndex2ToggleIcon = myview.findViewById(R.id.ImgBtnShow32);
        bourseSelectedIndex3ToggleIcon = myview.findViewById(R.id.ImgBtnShow33);
        bourseSelectedIndex4ToggleIcon = myview.findViewById(R.id.ImgBtnShow34);
        bourseSelectedIndex5ToggleIcon = myview.findViewById(R.id.ImgBtnShow35);
        bourseSelectedIndex6ToggleIcon = myview.findViewById(R.id.ImgBtnShow36);
        bourseSelectedIndex7ToggleIcon = myview.findViewById(R.id.ImgBtnShow37);


        // Only rows R3 and R4 of each index card collapse. Row 4 holds the maximum and minimum
        // views.
        bourseSelectedIndex1DetailRow3 = myview.findViewById(R.id.LinB31R3);
        bourseSelectedIndex1DetailRow4 = myview.findViewById(R.id.LinB31R4);
        bourseSelectedIndex2DetailRow3 = myview.findViewById(R.id.LinB32R3);
        bourseSelectedIndex2DetailRow4 = myview.findViewById(R.id.LinB32R4);
        bourseSelectedIndex3DetailRow3 = myview.findViewById(R.id.LinB33R3);
        bourseSelectedIndex3DetailRow4 = myview.findViewById(R.id.LinB33R4);
        bourseSelectedIndex4DetailRow3 = myview.findViewById(R.id.LinB34R3);
        bourseSelectedIndex4DetailRow4 = myview.findViewById(R.id.LinB34R4);
        bourseSelectedIndex5DetailRow3 = myview.findViewById(R.id.LinB35R3);
        bourseSelectedIndex5DetailRow4 = myview.findViewById(R.id.LinB35R4);
        bourseSelectedIndex6DetailRow3 = myview.findViewById(R.id.LinB36R3);
        bourseSelectedIndex6DetailRow4 = myview.findViewById(R.id.LinB36R4);
        bourseSelectedIndex7DetailRow3 = myview.findViewById(R.id.LinB37R3);
        bourseSelectedIndex7DetailRow4 = myview.findViewById(R.id.LinB37R4);


        // The same label-driven toggle as the symbol cards, applied to two rows instead of four.
        bourseSelectedIndex1Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex1ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex1ToggleText.setText("پنهان");
                    bourseSelectedIndex1ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex1ToggleText.setText("بیشتر");
                    bourseSelectedIndex1ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex1DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex1DetailRow4.setVisibility(visibilityResult);
            }
        });

        bourseSelectedIndex2Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex2ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex2ToggleText.setText("پنهان");
                    bourseSelectedIndex2ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex2ToggleText.setText("بیشتر");
                    bourseSelectedIndex2ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex2DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex2DetailRow4.setVisibility(visibilityResult);
            }
        });

        bourseSelectedIndex3Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex3ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex3ToggleText.setText("پنهان");
                    bourseSelectedIndex3ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex3ToggleText.setText("بیشتر");
                    bourseSelectedIndex3ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex3DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex3DetailRow4.setVisibility(visibilityResult);
            }
        });

        bourseSelectedIndex4Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex4ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex4ToggleText.setText("پنهان");
                    bourseSelectedIndex4ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex4ToggleText.setText("بیشتر");
                    bourseSelectedIndex4ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex4DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex4DetailRow4.setVisibility(visibilityResult);
            }
        });

        bourseSelectedIndex5Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex5ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex5ToggleText.setText("پنهان");
                    bourseSelectedIndex5ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex5ToggleText.setText("بیشتر");
                    bourseSelectedIndex5ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex5DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex5DetailRow4.setVisibility(visibilityResult);
            }
        });

        bourseSelectedIndex6Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex6ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex6ToggleText.setText("پنهان");
                    bourseSelectedIndex6ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex6ToggleText.setText("بیشتر");
                    bourseSelectedIndex6ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex6DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex6DetailRow4.setVisibility(visibilityResult);
            }
        });

        bourseSelectedIndex7Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = bourseSelectedIndex7ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    bourseSelectedIndex7ToggleText.setText("پنهان");
                    bourseSelectedIndex7ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    bourseSelectedIndex7ToggleText.setText("بیشتر");
                    bourseSelectedIndex7ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                bourseSelectedIndex7DetailRow3.setVisibility(visibilityResult);
                bourseSelectedIndex7DetailRow4.setVisibility(visibilityResult);
            }
        });

        // Bourse summary ids run from Fr5TxtB4R0 to R7. Row 0 is the state, row 1 the overall
        // index and its change, row 2 the weight and its change. Rows 3 to 7 hold market value,
        // prices data and the three trade totals, one per row.
        bourseSummaryState = myview.findViewById(R.id.Fr5TxtB4R0F1);
        bourseSummaryOverallIndex = myview.findViewById(R.id.Fr5TxtB4R1F1);
        bourseSummaryOverallIndexChange = myview.findViewById(R.id.Fr5TxtB4R1F2);

        bourseSummaryOverallIndexWeight = myview.findViewById(R.id.Fr5TxtB4R2F1);
        bourseSummaryOverallIndexWeightChange = myview.findViewById(R.id.Fr5TxtB4R2F2);
        bourseSummaryMarketValue = myview.findViewById(R.id.Fr5TxtB4R3F1);
        bourseSummaryPricesData = myview.findViewById(R.id.Fr5TxtB4R4F1);
        bourseSummaryTradesQuantity = myview.findViewById(R.id.Fr5TxtB4R5F1);
        bourseSummaryTradesValue = myview.findViewById(R.id.Fr5TxtB4R6F1);
        bourseSummaryTradesVolume = myview.findViewById(R.id.Fr5TxtB4R7F1);


        // Farabourse ids carry the Fa prefix and otherwise follow the bourse scheme, with an extra
        // row 8 in the effect block.
        farabourseTopRow2Effect = myview.findViewById(R.id.FaFr5TxtB1R2F1);
        farabourseTopRow2Price = myview.findViewById(R.id.FaFr5TxtB1R2F2);
        farabourseTopRow2Name = myview.findViewById(R.id.FaFr5TxtB1R2F3);
        farabourseTopRow3Effect = myview.findViewById(R.id.FaFr5TxtB1R3F1);
        farabourseTopRow3Price = myview.findViewById(R.id.FaFr5TxtB1R3F2);
        farabourseTopRow3Name = myview.findViewById(R.id.FaFr5TxtB1R3F3);
        farabourseTopRow4Effect = myview.findViewById(R.id.FaFr5TxtB1R4F1);
        farabourseTopRow4Price = myview.findViewById(R.id.FaFr5TxtB1R4F2);
        farabourseTopRow4Name = myview.findViewById(R.id.FaFr5TxtB1R4F3);
        farabourseTopRow5Effect = myview.findViewById(R.id.FaFr5TxtB1R5F1);
        farabourseTopRow5Price = myview.findViewById(R.id.FaFr5TxtB1R5F2);
        farabourseTopRow5Name = myview.findViewById(R.id.FaFr5TxtB1R5F3);
        farabourseTopRow6Effect = myview.findViewById(R.id.FaFr5TxtB1R6F1);
        farabourseTopRow6Price = myview.findViewById(R.id.FaFr5TxtB1R6F2);
        farabourseTopRow6Name = myview.findViewById(R.id.FaFr5TxtB1R6F3);
        farabourseTopRow7Effect = myview.findViewById(R.id.FaFr5TxtB1R7F1);
        farabourseTopRow7Price = myview.findViewById(R.id.FaFr5TxtB1R7F2);
        farabourseTopRow7Name = myview.findViewById(R.id.FaFr5TxtB1R7F3);
        farabourseTopRow8Effect = myview.findViewById(R.id.FaFr5TxtB1R8F1);
        farabourseTopRow8Price = myview.findViewById(R.id.FaFr5TxtB1R8F2);
        farabourseTopRow8Name = myview.findViewById(R.id.FaFr5TxtB1R8F3);

        // Farabourse symbol card ids use the same row and field layout as the bourse cards.
        farabourseSymbol1LastTradeChange = myview.findViewById(R.id.FaFr5TxtB21R2F0);
        farabourseSymbol1LastTrade = myview.findViewById(R.id.FaFr5TxtB21R2F1);
        farabourseSymbol1FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB21R2F2);
        farabourseSymbol1FinalPrice = myview.findViewById(R.id.FaFr5TxtB21R2F3);
        farabourseSymbol1Name = myview.findViewById(R.id.FaFr5TxtB21R2F4);
        farabourseSymbol1Quantity = myview.findViewById(R.id.FaFr5TxtB21R4F1);
        farabourseSymbol1MaxPrice = myview.findViewById(R.id.FaFr5TxtB21R4F2);
        farabourseSymbol1MinPrice = myview.findViewById(R.id.FaFr5TxtB21R4F3);
        farabourseSymbol1Value = myview.findViewById(R.id.FaFr5TxtB21R6F2);
        farabourseSymbol1Volume = myview.findViewById(R.id.FaFr5TxtB21R6F3);
        farabourseSymbol2LastTradeChange = myview.findViewById(R.id.FaFr5TxtB22R2F0);
        farabourseSymbol2LastTrade = myview.findViewById(R.id.FaFr5TxtB22R2F1);
        farabourseSymbol2FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB22R2F2);
        farabourseSymbol2FinalPrice = myview.findViewById(R.id.FaFr5TxtB22R2F3);
        farabourseSymbol2Name = myview.findViewById(R.id.FaFr5TxtB22R2F4);
        farabourseSymbol2Quantity = myview.findViewById(R.id.FaFr5TxtB22R4F1);
        farabourseSymbol2MaxPrice = myview.findViewById(R.id.FaFr5TxtB22R4F2);
        farabourseSymbol2MinPrice = myview.findViewById(R.id.FaFr5TxtB22R4F3);
        farabourseSymbol2Value = myview.findViewById(R.id.FaFr5TxtB22R6F2);
        farabourseSymbol2Volume = myview.findViewById(R.id.FaFr5TxtB22R6F3);
        farabourseSymbol3LastTradeChange = myview.findViewById(R.id.FaFr5TxtB23R2F0);
        farabourseSymbol3LastTrade = myview.findViewById(R.id.FaFr5TxtB23R2F1);
        farabourseSymbol3FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB23R2F2);
        farabourseSymbol3FinalPrice = myview.findViewById(R.id.FaFr5TxtB23R2F3);
        farabourseSymbol3Name = myview.findViewById(R.id.FaFr5TxtB23R2F4);
        farabourseSymbol3Quantity = myview.findViewById(R.id.FaFr5TxtB23R4F1);
        farabourseSymbol3MaxPrice = myview.findViewById(R.id.FaFr5TxtB23R4F2);
        farabourseSymbol3MinPrice = myview.findViewById(R.id.FaFr5TxtB23R4F3);
        farabourseSymbol3Value = myview.findViewById(R.id.FaFr5TxtB23R6F2);
        farabourseSymbol3Volume = myview.findViewById(R.id.FaFr5TxtB23R6F3);
        farabourseSymbol4LastTradeChange = myview.findViewById(R.id.FaFr5TxtB24R2F0);
        farabourseSymbol4LastTrade = myview.findViewById(R.id.FaFr5TxtB24R2F1);
        farabourseSymbol4FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB24R2F2);
        farabourseSymbol4FinalPrice = myview.findViewById(R.id.FaFr5TxtB24R2F3);
        farabourseSymbol4Name = myview.findViewById(R.id.FaFr5TxtB24R2F4);
        farabourseSymbol4Quantity = myview.findViewById(R.id.FaFr5TxtB24R4F1);
        farabourseSymbol4MaxPrice = myview.findViewById(R.id.FaFr5TxtB24R4F2);
        farabourseSymbol4MinPrice = myview.findViewById(R.id.FaFr5TxtB24R4F3);
        farabourseSymbol4Value = myview.findViewById(R.id.FaFr5TxtB24R6F2);
        farabourseSymbol4Volume = myview.findViewById(R.id.FaFr5TxtB24R6F3);
        farabourseSymbol5LastTradeChange = myview.findViewById(R.id.FaFr5TxtB25R2F0);
        farabourseSymbol5LastTrade = myview.findViewById(R.id.FaFr5TxtB25R2F1);
        farabourseSymbol5FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB25R2F2);
        farabourseSymbol5FinalPrice = myview.findViewById(R.id.FaFr5TxtB25R2F3);
        farabourseSymbol5Name = myview.findViewById(R.id.FaFr5TxtB25R2F4);
        farabourseSymbol5Quantity = myview.findViewById(R.id.FaFr5TxtB25R4F1);
        farabourseSymbol5MaxPrice = myview.findViewById(R.id.FaFr5TxtB25R4F2);
        farabourseSymbol5MinPrice = myview.findViewById(R.id.FaFr5TxtB25R4F3);
        farabourseSymbol5Value = myview.findViewById(R.id.FaFr5TxtB25R6F2);
        farabourseSymbol5Volume = myview.findViewById(R.id.FaFr5TxtB25R6F3);
        farabourseSymbol6LastTradeChange = myview.findViewById(R.id.FaFr5TxtB26R2F0);
        farabourseSymbol6LastTrade = myview.findViewById(R.id.FaFr5TxtB26R2F1);
        farabourseSymbol6FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB26R2F2);
        farabourseSymbol6FinalPrice = myview.findViewById(R.id.FaFr5TxtB26R2F3);
        farabourseSymbol6Name = myview.findViewById(R.id.FaFr5TxtB26R2F4);
        farabourseSymbol6Quantity = myview.findViewById(R.id.FaFr5TxtB26R4F1);
        farabourseSymbol6MaxPrice = myview.findViewById(R.id.FaFr5TxtB26R4F2);
        farabourseSymbol6MinPrice = myview.findViewById(R.id.FaFr5TxtB26R4F3);
        farabourseSymbol6Value = myview.findViewById(R.id.FaFr5TxtB26R6F2);
        farabourseSymbol6Volume = myview.findViewById(R.id.FaFr5TxtB26R6F3);
        farabourseSymbol7LastTradeChange = myview.findViewById(R.id.FaFr5TxtB27R2F0);
        farabourseSymbol7LastTrade = myview.findViewById(R.id.FaFr5TxtB27R2F1);
        farabourseSymbol7FinalPriceChange = myview.findViewById(R.id.FaFr5TxtB27R2F2);
        farabourseSymbol7FinalPrice = myview.findViewById(R.id.FaFr5TxtB27R2F3);
        farabourseSymbol7Name = myview.findViewById(R.id.FaFr5TxtB27R2F4);
        farabourseSymbol7Quantity = myview.findViewById(R.id.FaFr5TxtB27R4F1);
        farabourseSymbol7MaxPrice = myview.findViewById(R.id.FaFr5TxtB27R4F2);
        farabourseSymbol7MinPrice = myview.findViewById(R.id.FaFr5TxtB27R4F3);
        farabourseSymbol7Value = myview.findViewById(R.id.FaFr5TxtB27R6F2);
        farabourseSymbol7Volume = myview.findViewById(R.id.FaFr5TxtB27R6F3);

        // Farabourse headers, detail rows and toggle widgets pair by card number exactly as the
        // bourse ones do.
        farabourseSymbol1Header = myview.findViewById(R.id.FaLinB21);
        farabourseSymbol2Header = myview.findViewById(R.id.FaLinB22);
        farabourseSymbol3Header = myview.findViewById(R.id.FaLinB23);
        farabourseSymbol4Header = myview.findViewById(R.id.FaLinB24);
        farabourseSymbol5Header = myview.findViewById(R.id.FaLinB25);
        farabourseSymbol6Header = myview.findViewById(R.id.FaLinB26);
        farabourseSymbol7Header = myview.findViewById(R.id.FaLinB27);

        farabourseSymbol1DetailRow3 = myview.findViewById(R.id.FaLinB21R3);
        farabourseSymbol1DetailRow4 = myview.findViewById(R.id.FaLinB21R4);
        farabourseSymbol1DetailRow5 = myview.findViewById(R.id.FaLinB21R5);
        farabourseSymbol1DetailRow6 = myview.findViewById(R.id.FaLinB21R6);
        farabourseSymbol2DetailRow3 = myview.findViewById(R.id.FaLinB22R3);
        farabourseSymbol2DetailRow4 = myview.findViewById(R.id.FaLinB22R4);
        farabourseSymbol2DetailRow5 = myview.findViewById(R.id.FaLinB22R5);
        farabourseSymbol2DetailRow6 = myview.findViewById(R.id.FaLinB22R6);
        farabourseSymbol3DetailRow3 = myview.findViewById(R.id.FaLinB23R3);
        farabourseSymbol3DetailRow4 = myview.findViewById(R.id.FaLinB23R4);
        farabourseSymbol3DetailRow5 = myview.findViewById(R.id.FaLinB23R5);
        farabourseSymbol3DetailRow6 = myview.findViewById(R.id.FaLinB23R6);
        farabourseSymbol4DetailRow3 = myview.findViewById(R.id.FaLinB24R3);
        farabourseSymbol4DetailRow4 = myview.findViewById(R.id.FaLinB24R4);
        farabourseSymbol4DetailRow5 = myview.findViewById(R.id.FaLinB24R5);
        farabourseSymbol4DetailRow6 = myview.findViewById(R.id.FaLinB24R6);
        farabourseSymbol5DetailRow3 = myview.findViewById(R.id.FaLinB25R3);
        farabourseSymbol5DetailRow4 = myview.findViewById(R.id.FaLinB25R4);
        farabourseSymbol5DetailRow5 = myview.findViewById(R.id.FaLinB25R5);
        farabourseSymbol5DetailRow6 = myview.findViewById(R.id.FaLinB25R6);
        farabourseSymbol6DetailRow3 = myview.findViewById(R.id.FaLinB26R3);
        farabourseSymbol6DetailRow4 = myview.findViewById(R.id.FaLinB26R4);
        farabourseSymbol6DetailRow5 = myview.findViewById(R.id.FaLinB26R5);
        farabourseSymbol6DetailRow6 = myview.findViewById(R.id.FaLinB26R6);
        farabourseSymbol7DetailRow3 = myview.findViewById(R.id.FaLinB27R3);
        farabourseSymbol7DetailRow4 = myview.findViewById(R.id.FaLinB27R4);
        farabourseSymbol7DetailRow5 = myview.findViewById(R.id.FaLinB27R5);
        farabourseSymbol7DetailRow6 = myview.findViewById(R.id.FaLinB27R6);

        farabourseSymbol1ToggleText = myview.findViewById(R.id.FaTxtBtnShow21);
        farabourseSymbol2ToggleText = myview.findViewById(R.id.FaTxtBtnShow22);
        farabourseSymbol3ToggleText = myview.findViewById(R.id.FaTxtBtnShow23);
        farabourseSymbol4ToggleText = myview.findViewById(R.id.FaTxtBtnShow24);
        farabourseSymbol5ToggleText = myview.findViewById(R.id.FaTxtBtnShow25);
        farabourseSymbol6ToggleText = myview.findViewById(R.id.FaTxtBtnShow26);
        farabourseSymbol7ToggleText = myview.findViewById(R.id.FaTxtBtnShow27);

        farabourseSymbol1ToggleIcon = myview.findViewById(R.id.FaImgBtnShow21);
        farabourseSymbol2ToggleIcon = myview.findViewById(R.id.FaImgBtnShow22);
        farabourseSymbol3ToggleIcon = myview.findViewById(R.id.FaImgBtnShow23);
        farabourseSymbol4ToggleIcon = myview.findViewById(R.id.FaImgBtnShow24);
        farabourseSymbol5ToggleIcon = myview.findViewById(R.id.FaImgBtnShow25);
        farabourseSymbol6ToggleIcon = myview.findViewById(R.id.FaImgBtnShow26);
        farabourseSymbol7ToggleIcon = myview.findViewById(R.id.FaImgBtnShow27);

        // The farabourse card toggles copy the bourse ones. They share the same two label texts
        // and icons, so a change to either text has to be made in all of them.
        farabourseSymbol1Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol1ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol1ToggleText.setText("پنهان");
                    farabourseSymbol1ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol1ToggleText.setText("بیشتر");
                    farabourseSymbol1ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol1DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol1DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol1DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol1DetailRow6.setVisibility(visibilityResult);
            }
        });

        farabourseSymbol2Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol2ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol2ToggleText.setText("پنهان");
                    farabourseSymbol2ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol2ToggleText.setText("بیشتر");
                    farabourseSymbol2ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol2DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol2DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol2DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol2DetailRow6.setVisibility(visibilityResult);
            }
        });

        farabourseSymbol3Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol3ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol3ToggleText.setText("پنهان");
                    farabourseSymbol3ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol3ToggleText.setText("بیشتر");
                    farabourseSymbol3ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol3DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol3DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol3DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol3DetailRow6.setVisibility(visibilityResult);
            }
        });

        farabourseSymbol4Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol4ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol4ToggleText.setText("پنهان");
                    farabourseSymbol4ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol4ToggleText.setText("بیشتر");
                    farabourseSymbol4ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol4DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol4DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol4DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol4DetailRow6.setVisibility(visibilityResult);
            }
        });

        farabourseSymbol5Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol5ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol5ToggleText.setText("پنهان");
                    farabourseSymbol5ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol5ToggleText.setText("بیشتر");
                    farabourseSymbol5ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol5DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol5DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol5DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol5DetailRow6.setVisibility(visibilityResult);
            }
        });

        farabourseSymbol6Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol6ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol6ToggleText.setText("پنهان");
                    farabourseSymbol6ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol6ToggleText.setText("بیشتر");
                    farabourseSymbol6ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol6DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol6DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol6DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol6DetailRow6.setVisibility(visibilityResult);
            }
        });

        farabourseSymbol7Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibilityResult;
                String prevHint = farabourseSymbol7ToggleText.getText().toString();
                if (prevHint.equals("بیشتر")) {
                    farabourseSymbol7ToggleText.setText("پنهان");
                    farabourseSymbol7ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                    visibilityResult = View.VISIBLE;
                } else {
                    farabourseSymbol7ToggleText.setText("بیشتر");
                    farabourseSymbol7ToggleIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                    visibilityResult = View.GONE;
                }
                farabourseSymbol7DetailRow3.setVisibility(visibilityResult);
                farabourseSymbol7DetailRow4.setVisibility(visibilityResult);
                farabourseSymbol7DetailRow5.setVisibility(visibilityResult);
                farabourseSymbol7DetailRow6.setVisibility(visibilityResult);
            }
        });

        // Farabourse summary rows shift up by one from row 2 onward because there is no weight
        // row. Market value is R2 here but R3 for bourse.
        farabourseSummaryState = myview.findViewById(R.id.FaFr5TxtB4R0F1);
        farabourseSummaryOverallIndex = myview.findViewById(R.id.FaFr5TxtB4R1F1);
        farabourseSummaryOverallIndexChange = myview.findViewById(R.id.FaFr5TxtB4R1F2);

        farabourseSummaryMarketValue = myview.findViewById(R.id.FaFr5TxtB4R2F1);
        farabourseSummaryPricesData = myview.findViewById(R.id.FaFr5TxtB4R3F1);
        farabourseSummaryTradesQuantity = myview.findViewById(R.id.FaFr5TxtB4R4F1);
        farabourseSummaryTradesValue = myview.findViewById(R.id.FaFr5TxtB4R5F1);
        farabourseSummaryTradesVolume = myview.findViewById(R.id.FaFr5TxtB4R6F1);


        // Tab buttons. Neither tab is colored here, so the starting highlight and which swipe
        // container shows first come from the layout.
        bourseTab = myview.findViewById(R.id.TabB_Frg5);
        farabourseTab = myview.findViewById(R.id.TabFaraB_Frg5);

        // Colors the farabourse tab with the primary color, turns the other white and shows only
        // the farabourse container. Spinners and requests are left alone, so a load that is
        // running still fills the hidden tab.
        farabourseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bourseTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                farabourseTab.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                farabourseRefresh.setVisibility(View.VISIBLE);
                bourseRefresh.setVisibility(View.GONE);

            }
        });

        // Mirror of the farabourse handler for the bourse tab.
        bourseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                farabourseTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                bourseTab.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                farabourseRefresh.setVisibility(View.GONE);
                bourseRefresh.setVisibility(View.VISIBLE);
            }
        });

        // Turns a missing session state into an empty string so the equals calls below cannot
        // throw. An empty state matches neither "T" nor "F" and ends in the final branch.
        if (UserSession.stateSahm == null) {
            UserSession.stateSahm = "";
        }
        if (UserSession.stateMarket == null) {
            UserSession.stateMarket = "";
        }

        // stateSahm is checked first, so "F" there grants viewing whatever stateMarket holds.
        // lacksShare then keeps its field value, false. stateMarket "T" grants viewing. stateMarket
        // "F" denies and marks a missing subscription. Any other combination denies without that
        // mark, which leads to the sign-up and login prompt below.
        if (UserSession.stateSahm.equals("F")) {
            canView = true;
        } else if (UserSession.stateMarket.equals("T")) {
            canView = true;
            lacksShare = false;
        } else if (UserSession.stateMarket.equals("F")) {
            canView = false;
            lacksShare = true;
        } else {
            canView = false;
            lacksShare = false;
        }

        // Only the allowed path sends requests or sets refresh listeners. On the denied path,
        // pulling either container starts no load.
        if (canView) {
            // schedule refresh
            scheduleRefresh = true;
            // scheduleRefresh is set true just before this call, so the load this check schedules
            // also starts the 1500 ms polling chain.
            requestCheck(getContext());
            // A pull marks every section as pending again, so the next fill passes true to the
            // helpers, and then runs the full two-step load. The spinner the pull started is
            // stopped by that load or by the next re-post.
            bourseRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    bourseEffectPending = true;
                    bourseTablePending = true;
                    bourseIndexPending = true;
                    bourseSummaryPending = true;
                    farabourseEffectPending = true;
                    farabourseTablePending = true;
                    farabourseSummaryPending = true;
                    scheduleRefresh = true;
                    requestCheck(getContext());
                }
            });
            // The same handler for the farabourse container. A pull on either container reloads
            // both markets.
            farabourseRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    bourseEffectPending = true;
                    bourseTablePending = true;
                    bourseIndexPending = true;
                    bourseSummaryPending = true;
                    farabourseEffectPending = true;
                    farabourseTablePending = true;
                    farabourseSummaryPending = true;
                    scheduleRefresh = true;
                    requestCheck(getContext());
                }
            });
        } else {
            // Denied path. The prompt is shown over the content, and its buttons are set up
            // according to lacksShare.
            buyAccountFrame.setVisibility(View.VISIBLE);
            // Missing subscription. The message asks the user to buy a subscription, only the OK
            // button remains, and it opens the account list.
            if (lacksShare) {
                messageText.setText("این بخش نیاز به اشتراک فعال دارد." +
                        "حساب کاربری شما اشتراک فعال ندارد." +
                        "لطفا جهت استفاده از تمام امکانات اپلیکیشن ابتدا اشتراک خریداری نمایید");
                // set button visibility ==>GONE
                loginButton.setVisibility(View.GONE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts activity_account_list with the fragment's context. This fragment
                        // stays as it is.
                        Intent activityAccIntent = new Intent(getContext(), activity_account_list.class);
                        startActivity(activityAccIntent);
                    }
                });

            } else {
                // Signed-out or unknown state. The message asks the user to log in or sign up, OK
                // is relabeled for sign-up and the login button is shown.
                messageText.setText("جهت مشاهده این بخش وارد حساب کاربری خود شوید . اگر حساب کاربری ندارید ثبت نام نمایید");
                okButton.setText("ثبت نام");
                // set button visibility ==>VISIBLE
                loginButton.setVisibility(View.VISIBLE);
                // Moves the app to the first bottom-navigation page and points that page's inner
                // screen at sign-up.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentTransaction fragmentTransaction1 = null;
                        FragmentTransaction fragmentTransaction2 = null;
                        FragmentTransaction fragmentTransaction3 = null;
                        // First visit: firstFragment has never been added, so after the current
                        // page is hidden it is added to main_container with tag "1". This branch
                        // only sets the pointer to signupFragment; no transaction here shows it.
                        if (!activity_main.firstAdded) {

                            fragmentTransaction1 = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction1.hide(activity_main.currentFragment);
                            fragmentTransaction1.commit();

                            fragmentTransaction2 = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction2.add(R.id.main_container, activity_main.firstFragment, "1");
                            fragmentTransaction2.commit();
                            // Set so that later clicks take the show-and-hide branch instead of
                            // adding firstFragment again.
                            activity_main.firstAdded = true;
                        } else {

                            // Later visits: inside MainFragment, hide its current child and show
                            // signupFragment, then at the activity level hide the current page and
                            // show firstFragment. Each step is committed on its own, and commits
                            // run later in the order they were made.
                            fragmentTransaction1 = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction1.hide(MainFragment.currentFragment);
                            fragmentTransaction1.commit();

                            fragmentTransaction2 = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction2.show(MainFragment.signupFragment);
                            fragmentTransaction2.commit();

                            fragmentTransaction3 = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction3.hide(activity_main.currentFragment);
                            fragmentTransaction3.show(activity_main.firstFragment);
                            fragmentTransaction3.commit();
                        }
                        // Selects the first bottom-navigation item so the bar matches the page
                        // being shown.
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
                        // The pointers are updated after the transactions so that the next switch
                        // hides the fragments that are now visible.
                        activity_main.currentFragment = activity_main.firstFragment;
                        MainFragment.currentFragment = MainFragment.signupFragment;
                    }
                });
                // This follows the same path as okButton in the sign-up prompt. The only
                // difference is that it ends on MainFragment.loginFragment instead of
                // signupFragment, both in the transaction and in the pointer update.
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentTransaction fragmentTransaction1 = null;
                        FragmentTransaction fragmentTransaction2 = null;
                        FragmentTransaction fragmentTransaction3 = null;
                        if (!activity_main.firstAdded) {

                            fragmentTransaction1 = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction1.hide(activity_main.currentFragment);
                            fragmentTransaction1.commit();

                            fragmentTransaction2 = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction2.add(R.id.main_container, activity_main.firstFragment, "1");
                            fragmentTransaction2.commit();
                            activity_main.firstAdded = true;
                        } else {

                            fragmentTransaction1 = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction1.hide(MainFragment.currentFragment);
                            fragmentTransaction1.commit();

                            fragmentTransaction2 = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction2.show(MainFragment.loginFragment);
                            fragmentTransaction2.commit();

                            fragmentTransaction3 = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction3.hide(activity_main.currentFragment);
                            fragmentTransaction3.show(activity_main.firstFragment);
                            fragmentTransaction3.commit();
                        }
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
                        activity_main.currentFragment = activity_main.firstFragment;
                        MainFragment.currentFragment = MainFragment.loginFragment;
                    }
                });
            }
        }

        // The banner is loaded on both the allowed and the denied path, after access has been
        // decided.
        TapsellBannerView tapsellBannerView = myview.findViewById(R.id.bannerViewFrg5);
        // Requests a 320x50 Tapsell banner for the zone id passed as the second argument, using
        // the fragment's context.
        tapsellBannerView.loadAd(getContext(), "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);
        // Returns the inflated view. Every static widget field now points into it until the next
        // view creation.
        return myview;
    }

}
