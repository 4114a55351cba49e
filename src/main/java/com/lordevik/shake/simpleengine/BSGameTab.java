/*
 * Parses a binary note chart into header fields and a list of note blocks, each block holding
 * per-note timing records. loadFile checks a ten-byte signature and reads six header values. It
 * then reads totalCount blocks, each a type, start, end and count followed by that many note
 * records. Every number is four bytes in reversed order, decoded by getInt or getDouble. When the
 * shared CHANGESYNC flag is set, every block and note start and end time is shifted 0.25 s later,
 * and saveFile separately copies the chart at strNotelink to a local file.
 */
package com.lordevik.shake.simpleengine;

import com.lordevik.shake.sjshake.value.StaticInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class BSGameTab {
	
	// enums
	public int wtType, version, noteMadeIn;
	public int release, totalCount, difficulty;
	public double totalSec;
	static String _filename;
	public String strNotelink, strSonglink;
	/**
	 * Holds the ten signature bytes read by loadFile, of which only the first nine are compared.
	 */
	public char[] identifier;
	public Vector<BSGameTabNotes> note;
	public static String TAG = "BSGameTab";
	
	public BSGameTab() {
		identifier = new char[11];
	}
	
	// classes
	public class BSGameTabNotes {
		
		// enum
		public double startTime, endTime;
		public int countNotes, noteType, noteStatus, notePiece, curTouch;
		public BSGameAnimation noteAni;
		public final NoteStat _emptyStat = new NoteStat();
		public Vector<NoteStat> mNoteStat;
		
		public float lastCheckedTime, lastCheckedTime2;
		public int countingStatus;
		
		// classes
		public class NoteStat {
			public double startTime, endTime;
			public double duration;
			public int noteCount, noteStatus;
			public boolean isTouching;
		}
		
		/**
		 * Pre-creates count empty NoteStat entries so loadFile can fill them by index.
		 */
		public BSGameTabNotes(int count) {
			mNoteStat = new Vector<NoteStat>();
			noteType = 1;
			noteStatus = 0;
			notePiece = 0;
			lastCheckedTime = 0;
			lastCheckedTime2 = 0;
			countingStatus = 0;
			for(int i = 0; i < count; i++) {
				NoteStat stat = new NoteStat();
				mNoteStat.add(stat);
			}
		}
		
		/**
		 * Counts up only while non-negative, so setting countingStatus below zero freezes it.
		 */
		public void setCountingStatus() {
			if(countingStatus > -1) countingStatus++;
		}
		
	}
	
	// functions and loaders
	
	public boolean loadFile(DataInputStream dis) {

		boolean result = false;
		
		// The list is cleared before parsing, so a failed reload still drops the earlier blocks.
		if(note == null) note = new Vector<BSGameTabNotes>();
		else note.clear();
		
        if (dis == null) {
            result = false;
        }
        else{

            try{
                
            	String identifier1 = "BOOMSHAKE";
            	// Both signatures are nine characters long, and the tenth header byte is read but
            	// not compared.
            	String identifier2 = "SHAKE" + '\b' + '\t' + '\n' + '\f';
            	
            	String ident = new String();
                for (int x = 0; x < 10; x++) {
                    identifier[x] = (char)dis.readByte();
                    if (x < 9) ident = ident + identifier[x];
                }
                
                // noteMadeIn records which signature matched, 1 or 2. Any other header returns
                // false without closing the stream.
                if(ident.toString().equals(identifier1)) noteMadeIn = 1;
                else if(ident.toString().equals(identifier2)) noteMadeIn = 2;
                else return false;
                
                wtType = getInt(dis);
                version = getInt(dis);
                release = getInt(dis);
                totalSec = getDouble(dis);
                totalCount = getInt(dis);
                difficulty = getInt(dis);
                
                float note_offset = 0.0f;
                // A block stored at 12.0 to 14.5 s loads as 12.25 to 14.75 s with the flag set,
                // and note durations are not shifted.
                if(StaticInfo.sharedStaticInfo().CHANGESYNC) note_offset = 0.25f;
                
                // A totalCount of zero or less yields an empty list and still succeeds.
                for (int x = 0; x < totalCount; x++) {
                	// read in block information
                	int noteType = getInt(dis);
                	double startTime = getDouble(dis);
                	double endTime = getDouble(dis);
                	int blockCount = getInt(dis);
                	
                	BSGameTabNotes tabnote = new BSGameTabNotes(blockCount);
                	tabnote.noteType = noteType;
                	tabnote.startTime = startTime + note_offset;
                	tabnote.endTime = endTime + note_offset;
                	tabnote.countNotes = blockCount;
                    
                    // read in note information
                    for (int y = 0; y < blockCount; y++) {
                    	int noteCount = getInt(dis);
                    	double noteStart = getDouble(dis);
                    	double noteEnd = getDouble(dis);
                    	double noteDuration = getDouble(dis);
                    	
                    	BSGameTabNotes.NoteStat _tempStat = tabnote.mNoteStat.get(y);
                    	_tempStat.startTime = noteStart + note_offset;
                    	_tempStat.endTime = noteEnd + note_offset;
                    	_tempStat.duration = noteDuration;
                    	_tempStat.noteCount = noteCount;
                    }
                    
                    this.note.add(tabnote);
                    
                }
                // The stream is closed here only after the whole chart was read.
                dis.close();
            } catch (IOException ex) {
                System.out.println("Error - " + ex.toString());
                return false;
            }
        	result = true;
        }
		return result;
		
	}
	
	/**
	 * Reads 4 little-endian bytes by storing them reversed, so byteArrayToInt can read them
	 * big-endian: 01 00 00 00 gives 1. A read error is thrown.
	 */
	public static int getInt(DataInputStream dis) throws IOException {
	
		int _retVal = 0;
		byte byteToRead[] = new byte[4];
		
		try{
	        for (int x = 3; x >= 0; x--) {
	            byteToRead[x] = dis.readByte();
	        }
			_retVal = byteArrayToInt(byteToRead);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}

        return _retVal;
	}

	

    /**
     * Uses the same reversed byte order as getInt. A read error is thrown, and values keep only
     * float precision.
     */
    public static double getDouble(DataInputStream dis) throws IOException {
        float _retVal = 0;
		byte byteToRead[] = new byte[4];
		
        try{
	        for (int x = 3; x >= 0; x--) {
	            byteToRead[x] = dis.readByte();
	        }
	        // Values are stored as little-endian 4-byte floats
	        DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(byteToRead));
	        _retVal = dis2.readFloat();
        }catch(IOException ex) {
        	ex.printStackTrace();
        	throw ex;
        }
		return _retVal;
    }

    /**
     * A one-byte array becomes the high byte of a four-byte value, so {0x05} gives 0x05000000.
     * Longer arrays use their first four bytes.
     */
    public static int byteArrayToInt(byte[] b) {
    	byte c[] = new byte[4];
    	// PreProcess : Convert all short/byte array into original size.
    	if(b.length == 1) {
    		int x = 0;
    		c[x++] = b[0];
    		c[x++] = 0;
    		c[x++] = 0;
    		c[x] = 0;
    	} else {
    		c = b;
    	}
        return byteArrayToInt(c, 0);
    }

    /**
     * Big-endian decode: each byte is masked to 0-255 and shifted into place, so FF FF FF FF wraps
     * to -1.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

	public void unloadFile() {
		
	}

	/**
	 * Downloads strNotelink into the named file. Any URL or I/O error is swallowed and gives the
	 * caller no signal.
	 */
	public void saveFile(String name) {
    	try {
            URL url = new URL(strNotelink);
            InputStream is = url.openStream();
            
            File saveFile = new File(name);
            OutputStream os = new FileOutputStream(saveFile);
            writeFile(is, os);
            os.close();
    	} catch (MalformedURLException e) {
    	} catch (FileNotFoundException e) {
    	} catch (IOException e) {
    	}
	
	}

	/**
	 * Copies one byte at a time until read returns -1, then flushes, and closes neither stream.
	 */
	public void writeFile(InputStream is, OutputStream os) throws IOException {
    	int c;
    	for (;;) {
    		c = is.read();
    		if(c == -1) break;
    		os.write(c);
    	}
    	os.flush();
	}

}
