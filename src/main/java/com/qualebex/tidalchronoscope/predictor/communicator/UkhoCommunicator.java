/*
 * Scrapes a seven-day high/low water prediction page for a station and saves the results on it.
 * fetchPredictions cleans the downloaded HTML with HtmlCleaner, takes the first panel of
 * prediction tables and walks one table per date header, pairing each type cell with its time and
 * height cells. Dates come from the header text plus a year tracked in a London-time counter that
 * advances one day per table, and filterChars strips cell text down to digits and separators
 * before parsing.
 */
package com.qualebex.tidalchronoscope.predictor.communicator;

import android.content.Context;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public final class UkhoCommunicator extends CommunicatorBase
{
    /**
     * Maps three-letter English month abbreviations to the 0-based month numbers used by Time.
     */
    private static final HashMap<String, Integer> monthIndices;
    
    /**
     * Reused and cleared by every filterChars call, so one instance must not run filterChars on
     * two threads at once.
     */
    private StringBuffer buffer;
    private Context context;
    
    static
    {
        monthIndices = new HashMap<String, Integer>();
        monthIndices.put("Jan", 0);
        monthIndices.put("Feb", 1);
        monthIndices.put("Mar", 2);
        monthIndices.put("Apr", 3);
        monthIndices.put("May", 4);
        monthIndices.put("Jun", 5);
        monthIndices.put("Jul", 6);
        monthIndices.put("Aug", 7);
        monthIndices.put("Sep", 8);
        monthIndices.put("Oct", 9);
        monthIndices.put("Nov", 10);
        monthIndices.put("Dec", 11);
    }
    
    public UkhoCommunicator(Context context)
    {
        this.context = context;
        this.buffer = new StringBuffer();
    }
    
    /**
     * Keeps only the characters found in allowed, in their order; for example, " 12:30pm" with
     * "1234567890:" gives "12:30", and empty input gives an empty string.
     */
    private String filterChars(String input, String allowed)
    {
        buffer.delete(0, buffer.length());
    
        for (int i = 0; i < input.length(); i++)
        {
            char current = input.charAt(i);
            if (allowed.indexOf(current) >= 0)
            {
                buffer.append(current);
            }
        }
        
        return buffer.toString();
    }
    
    @Override
    public final void fetchPredictions(Station station, Time fromTime, Time toTime) throws TidalDataException
    {
        if(!station.isNonNoaa())
        {
            throw new TidalDataException(context.getString(R.string.exception_communicator_ukho_not_ukho_station));
        }
        
        if(!ConnectionHelper.isNetworkAvailable(this.context))
        {
            throw new TidalDataException(context.getString(R.string.exception_communicator_no_connection));
        }
        
        station.setContext(this.context);
        // The base URL can be overridden with the tides.ukho.url system property, and the station
        // id is appended as the port parameter.
        String url = String.format(System.getProperty("tides.ukho.url", "http://www1.ukho.gov.uk/easytide/easytide/ShowPrediction.aspx") + "?PortID=%s&PredictionLength=7", station.getStationId());
        BasicHttpParams httpParams = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 50000);
        Time today = new Time("Europe/London");
        today.setToNow();
        // Midnight in the London zone is the starting day for the tables; only its year is read,
        // and it moves forward one day for each later table.
        today.hour = 0;
        today.minute = 0;
        today.second = 0;
        
        HtmlCleaner cleaner = new HtmlCleaner();
        CleanerProperties properties = cleaner.getProperties();
        properties.setAllowHtmlInsideAttributes(false);
        properties.setAllowMultiWordAttributes(false);
        properties.setRecognizeUnicodeChars(false);
        properties.setOmitComments(false);
        List<Prediction> predictions = new ArrayList<Prediction>();
        String timezone = station.getTimezone();
        
        try
        {
            TagNode node = cleaner.clean(new URL(url));
            // Only the first prediction panel is used; a page without one throws an index
            // exception that becomes the parse-error exception.
            Object[] nodes = node.evaluateXPath("//div[@class='HWLWPanel']");
            node = (TagNode)nodes[0];
            Object[] datesTables = node.evaluateXPath("//*[@class='HWLWTableHeaderCell']");
            
            for(int i = 0; i < datesTables.length; i++)
            {
                // XPath positions are 1-based, so table i+1 matches date header i.
                String currentTableXPath = String.format("//table[@class='HWLWTable'][%d]", i + 1);
                Object[] hwTypes = node.evaluateXPath(currentTableXPath + "//th[@class='HWLWTableHWLWCell']");
                Object[] times = node.evaluateXPath(currentTableXPath + "//*[@class='HWLWTableCell']");
                TagNode datesTable = (TagNode)datesTables[i];
                
                if(i > 0)
                {
                    // Setting hour 24 and normalizing rolls the counter to the next day, so a run
                    // that crosses New Year appends the new year to later headers.
                    today.hour = 24;
                    today.normalize(true);
                }
                
                // The header's first child text gets the year appended, and the result must split
                // into four words with the day number second and the month abbreviation third.
                String date = datesTable.getAllChildren().get(0).toString() + " " + today.year;
                
                for(int j = 0; j < hwTypes.length; j++)
                {
                    TagNode type = (TagNode)hwTypes[j];
                    TagNode time = (TagNode)times[j];
                    // The height cells follow all time cells of the table
                    TagNode value = (TagNode)times[j + hwTypes.length];
                    String timeContent = filterChars(time.getAllChildren().get(0).toString(), "1234567890:");
                
                    // Rows whose time cell holds no digits or colon are skipped entirely.
                    if(timeContent.length() > 0)
                    {
                        String[] tDate = date.split("\\s");
                        String[] tTime = timeContent.split(":");
                        Time t = new Time(timezone);
                        
                        if(tDate.length == 4 && tTime.length == 2) 
                        {
                            t.isDst = 0; // treat the parsed time as standard time when normalizing
                            t.year = Integer.parseInt(tDate[3]);
                            t.month = monthIndices.get(tDate[2]);
                            t.monthDay = Integer.parseInt(tDate[1]);
                            t.hour = Integer.parseInt(tTime[0]);
                            t.minute = Integer.parseInt(tTime[1]);
                            
                            // The fields are read as standard time and normalized to milliseconds,
                            // then cleared and reset from that instant so that all fields, DST
                            // included, match the station's zone.
                            long milis = t.normalize(false);
                            
                            t.clear(timezone);
                            t.set(milis);
                        }
                        
                        boolean high = type.getAllChildren().get(0).toString().equalsIgnoreCase("HW");
                        String valueContent = filterChars(value.getAllChildren().get(0).toString(), "-1234567890.");
                        // A height cell with no digits, sign or point stores -10000 as its value
                        // instead of failing.
                        double absValue = (valueContent.length() == 0) ? -10000 : Double.parseDouble(valueContent);
                        Prediction prediction = new Prediction();
                        prediction.setHigh(high);
                        prediction.setTime(t);
                        prediction.setValue(absValue);
                        prediction.setStation(station);
                        predictions.add(prediction);
                    }            
                }
            }
            
            station.savePredictions(predictions);
        }
        catch(Exception ex)
        {
            // Any failure, such as a missing cell, an unknown month or a bad number, becomes this
            // one localized parse error, and nothing is saved.
            throw new TidalDataException(context.getString(R.string.exception_communicator_ukho_parse_error));
        }
    }
}
