/*
 * Fetches high/low tide predictions for reference stations from a SOAP web service and saves them
 * on the station. fetchPredictions validates the station and network, then requestXml posts the
 * SOAP envelope and returns the whole response body as a string. The response is parsed as a DOM:
 * a faultstring element becomes the exception message, and each item element yields one Prediction
 * per child node, with its date, time, type and height. Any other failure, including a null
 * response, surfaces as a parse-error TidalDataException.
 */
package com.qualebex.tidalchronoscope.predictor.communicator;

import android.content.Context;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class NoaaCommunicator extends CommunicatorBase
{
    /**
     * Used for localized exception messages and network checks, and handed to the station before
     * saving.
     */
    private final Context context;
    
    public NoaaCommunicator(Context context)
    {
        this.context = context;
    }
    
    /**
     * Returns the raw response text, or null when connecting, sending or reading fails, since
     * every exception is caught here.
     */
    private static String requestXml(Station station, Time fromTime, Time toTime)
    {
        HttpsURLConnection urlConnection = null;
        // Time.format uses strftime codes, so each range bound is sent as an eight-digit date, a
        // space and a 24-hour time.
        String fromDate = fromTime.format("%Y%m%d %H:%M");
        String toDate = toTime.format("%Y%m%d %H:%M");
        
        String message = String.format("" +
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soapenv:Body>" +
                "<hilo:getHLPredAndMetadata xmlns:hilo=\"https://opendap.co-ops.nos.noaa.gov/axis/webservices/highlowtidepred/wsdl\">" +
                    "<stationId xmlns=\"\">%s</stationId>" +
                    "<beginDate xmlns=\"\">%s</beginDate>" +
                    "<endDate xmlns=\"\">%s</endDate>" +
                    "<datum xmlns=\"\">MLLW</datum>" +
                    "<unit xmlns=\"\">0</unit>" +
                    "<timeZone xmlns=\"\">0</timeZone>" +
                "</hilo:getHLPredAndMetadata>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>",
                station.getStationId(), fromDate, toDate);
        
        String response = null;
        
        try
        {
            StringEntity httpEntity = new StringEntity(message,"UTF-8");    
            httpEntity.setContentType("text/xml");

            // The endpoint can be overridden with the tides.noaa.url system property; the cast
            // requires an https URL.
            URL url = new URL(System.getProperty("tides.noaa.url", "https://opendap.co-ops.nos.noaa.gov/axis/services/highlowtidepred"));
            urlConnection = (HttpsURLConnection) url.openConnection();
            
            // Enable sending a request body
            urlConnection.setDoOutput(true);
            
            // Specify timeouts
            urlConnection.setConnectTimeout(30000);
            // Timeouts are in milliseconds: 30 s to connect and 50 s between reads.
            urlConnection.setReadTimeout(50000);
            
            // Set the appropriate header fields in the request headers.
            urlConnection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
            urlConnection.setRequestProperty("SOAPAction", "https://opendap.co-ops.nos.noaa.gov/axis/webservices/highlowtidepred/wsdl/hilo:getHLPredAndMetadata");
            // The body is sent with a fixed Content-Length equal to the entity's UTF-8 byte count,
            // so it must match exactly what writeTo writes.
            urlConnection.setFixedLengthStreamingMode((int)httpEntity.getContentLength());
            
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            
            httpEntity.writeTo(out);
            
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            
            Scanner scanner = new Scanner(in);
            // The \A delimiter matches only at the start of input, so next returns the entire body
            // as one token; an empty body makes next throw, and the catch below turns that into a
            // null result.
            response = scanner.useDelimiter("\\A").next();
            scanner.close();
            
            in.close();
            out.close();
        }
        catch (MalformedURLException e)  { }
        catch (ParseException e)   { }
        catch (IOException e) 
        {
        }
        catch(Exception ex)
        {
            // On failure whatever was read so far (usually null) is returned
        }
        finally 
        {
            if(urlConnection != null)
            {
                // Runs on both success and failure so the connection is released.
                urlConnection.disconnect();
            }
        }
        
        return response;
    }
    
    @Override
    protected final void fetchPredictions(Station station, Time fromTime, Time toTime) throws TidalDataException
    {
        // Only stations flagged for this service and marked as reference stations are accepted,
        // and each rejection has its own localized message.
        if(!station.isNoaaStation())
        {
            throw new TidalDataException(context.getString(R.string.exception_communicator_noaa_not_noaa_station));
        }
        
        if(!station.isReference())
        {
            throw new TidalDataException(context.getString(R.string.exception_communicator_noaa_not_harmonic_station));
        }
        
        if(!ConnectionHelper.isNetworkAvailable(context))
        {
            throw new TidalDataException(context.getString(R.string.exception_communicator_no_connection));
        }
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        station.setContext(context);
        List<Prediction> predictions = new ArrayList<Prediction>();
        
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            String xml = requestXml(station, fromTime, toTime);
            // A null response makes the StringReader constructor throw, which ends up as the
            // parse-error exception below.
            inputSource.setCharacterStream(new StringReader(xml));
            
            Document doc = builder.parse(inputSource);
            
            NodeList fault = doc.getElementsByTagName("faultstring");
              
            // A SOAP fault's text is passed on as the exception message, and the rethrow below
            // keeps it unchanged.
            if (fault.getLength() > 0)
            {
                Element faultElement = (Element) fault.item(0);
                throw new TidalDataException(faultElement.getFirstChild().getNodeValue());
            }
            
            NodeList itemNodes = doc.getElementsByTagName("item");
            
            for(int i = 0; i < itemNodes.getLength(); i++)
            {
                Element itemNode = (Element) itemNodes.item(i);
                // The date attribute is split on '/' into month, day and year, with the month
                // moved from 1-based to the 0-based field Time expects; for example, month 3
                // becomes 2.
                String dateString = itemNode.getAttributes().getNamedItem("date").getNodeValue();
                
                for(int j = 0; j < itemNode.getChildNodes().getLength(); j++)
                {
                    String timeString = itemNode.getElementsByTagName("time").item(j).getFirstChild().getNodeValue();
                    String type = itemNode.getElementsByTagName("type").item(j).getFirstChild().getNodeValue();
                    String value = itemNode.getElementsByTagName("pred").item(j).getFirstChild().getNodeValue();
                    String tz = station.getTimezone();
                    String[] date = dateString.split("/");
                    String[] time = timeString.split(":");
                    Time t = new Time(tz);
                    
                    if(date.length == 3 && time.length == 2) 
                    {
                        t.isDst = 0; // treat the parsed time as standard time when normalizing
                        t.month = Integer.parseInt(date[0]) - 1;
                        t.monthDay = Integer.parseInt(date[1]);
                        t.year = Integer.parseInt(date[2]);
                        t.hour = Integer.parseInt(time[0]);
                        t.minute = Integer.parseInt(time[1]);
                        
                        // Normalizing with isDst 0 yields the instant in milliseconds; clearing
                        // and setting from it then recomputes every field, including the real DST
                        // flag, in the station's zone.
                        long milis = t.normalize(false);
                        
                        t.clear(tz);
                        t.set(milis);
                    }
                    
                    Prediction prediction = new Prediction();
                           
                    // Type H marks a high tide; any other type is stored as low.
                    prediction.setHigh(type.equalsIgnoreCase("H"));
                    prediction.setStation(station);
                    // feet to metres
                    prediction.setValue(Double.parseDouble(value) * 0.30480000376701355);
                    prediction.setTime(t);
                    
                    predictions.add(prediction);
                }
            }
            
            // Predictions are saved together only after every item has parsed, so a failure
            // partway saves none.
            station.savePredictions(predictions);
        }
        catch(TidalDataException ex)
        {
            // Rethrown as is so validation and fault messages are not replaced by the generic
            // parse error.
            throw ex;
        }
        catch(Exception ex)
        {   
            String message = context.getString(R.string.exception_communicator_noaa_parse_error);
            throw new TidalDataException(message);
        }
    }
}
