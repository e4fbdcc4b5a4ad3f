/*
 * Holds the tag values of one audio chapter file as plain strings, with no parsing or validation.
 * Callers either fill it through the map constructor, which reads a fixed set of keys, or start
 * empty and use the setters. Author, date and year can only be set through their setters, since
 * the map constructor never touches them.
 */
package it.evtevik.classes;

import java.util.Map;

public class ResultListCapitolo {
    
    private String filename = null;
    private String titolo = null;
    private String autore = null;
    private String autoreLibro = null;
    private String libro = null;
    private String trackNumber =null;
    private String cdTrackNumber =null;
    private String discNumber =null;
    private String duration =null;
    private String date =null;
    private String year =null;
    
    /**
     * Leaves every field null; callers set what they need through the setters.
     */
    public ResultListCapitolo()
    {
        
    }
    
    /**
     * Builds a chapter from the tag values read from its audio file.
     *  
     * @param mapCapitolo
     */
    public ResultListCapitolo(Map<String, String> mapCapitolo)
    {
        // Keys are read verbatim, so a tag missing from the map leaves its field null. For
        // example, a map holding only "filename" and "title" yields a chapter whose album, track
        // and disc values are all null. The map itself must not be null, or the first get throws.
        setFilename(mapCapitolo.get("filename"));
        setTitolo(mapCapitolo.get("title"));
        setAutoreLibro(mapCapitolo.get("albumArtist"));
        // When the key is absent, the field keeps its prior value, which here is the null from its
        // declaration.
        if (mapCapitolo.get("album") != null)
            setLibro(mapCapitolo.get("album"));

        // trackNumber and cdTrackNumber come from separate keys and are stored independently, so
        // one may be set while the other stays null.
        setTrackNumber(mapCapitolo.get("trackNumber"));
        setCdTrackNumber(mapCapitolo.get("cdTrackNumber"));
        if (mapCapitolo.get("discNumber") != null)
            setDiscNumber(mapCapitolo.get("discNumber"));
        if (mapCapitolo.get("duration") != null)
            setDuration(mapCapitolo.get("duration"));
    }
    
    public String getFilename()
    {
        return this.filename;
    }

    public String getTitolo()
    {
        return this.titolo;
    }
    
    public String getAutore()
    {
        return this.autore;
    }
    
    public String getAutoreLibro()
    {
        return this.autoreLibro;
    }

    public String getLibro()
    {
        return this.libro;
    }
    
    public String getTrackNumber()
    {
        return this.trackNumber;
    }
    
    public String getCdTrackNumber()
    {
        return this.cdTrackNumber;
    }

    public String getDiscNumber()
    {
        return this.discNumber;
    }
    
    public String getDuration()
    {
        return this.duration;
    }
    
    public String getDate()
    {
        return this.date;
    }
    
    public String getYear()
    {
        return this.year;
    }
    
    public void setFilename(String filename)
    {
        this.filename = filename;
    }
    
    public void setTitolo(String titolo)
    {
        this.titolo = titolo;
    }
    
    public void setAutore(String autore)
    {
        this.autore = autore;
    }
    
    public void setAutoreLibro(String autoreLibro)
    {
        this.autoreLibro = autoreLibro;
    }

    public void setLibro(String libro)
    {
        this.libro = libro;
    }
    
    public void setTrackNumber(String trackNumber)
    {
        this.trackNumber = trackNumber;
    }
    
    public void setCdTrackNumber(String cdTrackNumber)
    {
        this.cdTrackNumber = cdTrackNumber;
    }

    public void setDiscNumber(String discNumber)
    {
        this.discNumber = discNumber;
    }
    
    public void setDuration(String duration)
    {
        this.duration = duration;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public void setYear(String year)
    {
        this.year = year;
    }

}
