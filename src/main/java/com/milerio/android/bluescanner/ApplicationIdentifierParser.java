/*
 * Turns a GS1-style barcode string into a list of application-identifier entries, using a table
 * that gives each identifier its fixed or variable-length fields. parse walks the input and
 * matches identifier prefixes from the table. It reads each field either by its fixed width or up
 * to the next FNC1 separator (character 29), and formats dates and implied-decimal numbers through
 * formatValue. One shared instance is built through getInstance, whose constructor runs
 * loadTranslations to replace table values with entries from a locale-specific XML asset before
 * any parsing can happen. The translated values written at startup stay on the same definition
 * objects that parse later hands to each ScanEntry.
 */
package com.milerio.android.bluescanner;

import android.content.Context;
import android.util.Log;

import com.milerio.android.f.ValueParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the identifier table and parses against it; the only constructor is private and called
 * from getInstance, so one table and one set of translations is shared by all callers.
 */
public final class ApplicationIdentifierParser {

    /**
     * Created lazily on the first getInstance call and never replaced afterwards, so the Context
     * and default locale seen at that moment decide the translations for the rest of the run.
     */
    static private ApplicationIdentifierParser instance = null;

    /**
     * Returns the shared parser, building it on first use; ctx is only used by that first call,
     * and every later call ignores it.
     */
    public static ApplicationIdentifierParser getInstance(Context ctx) {
        // Only the first call finds a null instance here; the constructor it runs opens an asset
        // and parses XML, so that call costs more than the ones after it.
        if (instance == null) {
            instance = new ApplicationIdentifierParser(ctx);
        }
        // Every call after the first returns this same object.
        return instance;
    }

    /**
     * Java runs the specs field initializer before this constructor body, even though specs is
     * declared further down, so loadTranslations sees the complete table.
     */
    private ApplicationIdentifierParser(Context ctx) {
        // Translations overwrite definition values in place; a missing or unreadable asset leaves
        // the values from the table unchanged.
        loadTranslations(ctx);
    }

    /**
     * Each row gives a parser reference, an identifier code such as "310" that parse matches with
     * startsWith, two text values, the ordered fields to read after the code, and, on rows ending
     * in true, the hasDecimals flag that makes parse read one extra digit as the count of implied
     * decimals. A field is built from its type, its length and whether it is optional: fixed
     * fields take exactly that many characters, optional ones take at most that many, ending at an
     * FNC1 or at the end of input. Row order matters, because parse tries rows top to bottom and
     * keeps going after a match.
     */
    private ScanDefinition[] specs = new ScanDefinition[]{
            new ScanDefinition(this, "00", "SSCC", 	"SSCC (Serial Shipping Container Code)",     new ScanField[]{ new ScanField(this, FieldType.Number, 18, false)}),
            new ScanDefinition(this, "01", "GTIN", 	"Global Trade Item Number (GTIN)", new ScanField[]{new ScanField(this, FieldType.Number, 14, false)}),
            new ScanDefinition(this, "02", "CONTENT", 	"GTIN of Contained Trade Items", new ScanField[]{new ScanField(this, FieldType.Number, 14, false)}),
            new ScanDefinition(this, "10", "BATCH/LOT", 	"Batch or Lot Number", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "11", "PROD DATE", 	"Production Date (YYMMDD)", new ScanField[]{new ScanField(this, FieldType.Date, 6, false)}),
            new ScanDefinition(this, "12", "DUE DATE", 	"Due Date (YYMMDD)", new ScanField[]{new ScanField(this, FieldType.Date, 6, false)}),
            new ScanDefinition(this, "13", "PACK DATE", 	"Packaging Date (YYMMDD)", new ScanField[]{new ScanField(this, FieldType.Date, 6, false)}),
            new ScanDefinition(this, "15", "BEST BEFORE or SELL BY", 	"Best Before Date (YYMMDD)", new ScanField[]{new ScanField(this, FieldType.Date, 6, false)}),
            new ScanDefinition(this, "17", "USED BY OR EXPIRY", 	"Expiration Date (YYMMDD)", new ScanField[]{new ScanField(this, FieldType.Date, 6, false)}),
            new ScanDefinition(this, "20", "VARIANT", 	"Variant Number", new ScanField[]{(new ScanField(this, FieldType.Number, 2, false))}),
            new ScanDefinition(this, "21", "SERIAL", 	"Serial Number", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "22", "QTY /DATE /BATCH", 	"Secondary Data Fields", new ScanField[]{new ScanField(this, FieldType.Anything, 29, true)}),
            new ScanDefinition(this, "240", "ADDITIONAL ID", 	"Additional Item Identification", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "241", "CUST. PART NO.", 	"Customer Part Number", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "242", "MTO VARIANT", 	"Made-to-Order Variation Number", new ScanField[]{new ScanField(this, FieldType.Number, 6, true)}),
            new ScanDefinition(this, "243", "PCN", 	"Packaging Component Number", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "250", "SECONDARY SERIAL", 	"Secondary Serial Number", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "251", "REF. TO SOURCE", 	"Reference to Source Entity", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "253", "GDTI", 	"Global Document Type Identifier (GDTI)", new ScanField[]{new ScanField(this, FieldType.Number, 13, false), new ScanField(this, FieldType.Anything, 17, true)}),
            new ScanDefinition(this, "254", "GLN EXTENSION COMPONENT", 	"GLN Extension Component", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "255", "GCN", 	"Global Coupon Number", new ScanField[]{new ScanField(this, FieldType.Number, 13, false), new ScanField(this, FieldType.Number, 12, true)}),
            new ScanDefinition(this, "30", "VAR. COUNT", 	"Count of Items (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.Number, 8, true)}),
            new ScanDefinition(this, "310", "NET WEIGHT (kg)", 	"Net weight, Kilograms (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "311", "LENGTH (m)", 	"Length or first dimension, Meters (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "312", "WIDTH (m)", 	"Width, diameter, or second dimension, Meters (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "313", "HEIGHT (m)", 	"Depth, thickness, height, or third dimension, Meters (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "314", "AREA (m&#178;)", 	"Area, Square Meters (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "315", "NET VOLUME (l)", 	"Net volume, Liters (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "316", "NET VOLUME (m\u00b3)", 	"Net volume, Cubic Meters (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "320", "NET WEIGHT (lb)", 	"Net weight, Pounds (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "321", "LENGTH (i)", 	"Length or first dimension, Inches (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "322", "LENGTH (f)", 	"Length or first dimension, Feet (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "323", "LENGTH (y)", 	"Length or first dimension, Yards (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "324", "WIDTH (i)", 	"Width, diameter, or second dimension, Inches (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "325", "WIDTH (f)", 	"Width, diameter, or second dimension, Feet (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "326", "WIDTH (y)", 	"Width, diameter, or second dimension, Yards (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "327", "HEIGHT (i)", 	"Depth, thickness, height, or third dimension, Inches (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "328", "HEIGHT (f)", 	"Depth, thickness, height, or third dimension, Feet (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "329", "HEIGHT (y)", 	"Depth, thickness, height, or third dimension, Yards (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "330", "GROSS WEIGHT (kg)", 	"Logistic weight, Kilograms", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "331", "LENGTH (m), log", 	"Length or first dimension, Meters", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "332", "WIDTH (m), log", 	"Width, diameter, or second dimension, Meters", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "333", "HEIGHT (m), log", 	"Depth, thickness, height, or third dimension, Meters", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "334", "AREA (m&#178;), log", 	"Area, Square Meters", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "335", "VOLUME (l), log", 	"Logistic volume, Liters", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "336", "VOLUME (m\u00b3), log", 	"Logistic volume, Cubic Meters", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "337", "KG per m\u00b2", 	"Kilograms per Square Meter", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "340", "GROSS WEIGHT (lb)", 	"Logistic weight, Pounds", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "341", "LENGTH (i), log", 	"Length or first dimension, Inches", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "342", "LENGTH (f), log", 	"Length or first dimension, Feet", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "343", "LENGTH (y), log", 	"Length or first dimension, Yards", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "344", "WIDTH (i), log", 	"Width, diameter, or second dimension, Inches", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "345", "WIDTH (f), log", 	"Width, diameter, or second dimension, Feet", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "346", "WIDTH (y), log", 	"Width, diameter, or second dimension, Yards", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "347", "HEIGHT (i), log", 	"Depth, thickness, height, or third dimension, Inches", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "348", "HEIGHT (f), log", 	"Depth, thickness, height, or third dimension, Feet", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "349", "HEIGHT (y), log", 	"Depth, thickness, height, or third dimension, Yards", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "350", "AREA (i&#178;)", 	"Area, Square Inches (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "351", "AREA (f&#178;)", 	"Area, Square Feet (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "352", "AREA (y&#178;)", 	"Area, Square Yards (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "353", "AREA (i&#178;), log", 	"Area, Square Inches", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "354", "AREA (f&#178;), log", 	"Area, Square Feet", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "355", "AREA (y&#178;), log", 	"Area, Square Yards (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "356", "NET WEIGHT (t)", 	"Net weight, Troy Ounces (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "357", "NET VOLUME (oz)", 	"Net weight (or volume), Ounces (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "360", "NET VOLUME (q)", 	"Net volume, Quarts (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "361", "NET VOLUME (g)", 	"Net volume, Gallons U.S. (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "362", "VOLUME (q), log", 	"Logistic volume, Quarts", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "363", "VOLUME (g), log", 	"Logistic volume, Gallons U.S.", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "364", "VOLUME (i\u00b3)", 	"Net volume, Cubic Inches (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "365", "VOLUME (f\u00b3)", 	"Net volume, Cubic Feet (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "366", "VOLUME (y\u00b3)", 	"Net volume, Cubic Yards (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "367", "VOLUME (i\u00b3), log", 	"Logistic volume, Cubic Inches", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "368", "VOLUME (f\u00b3), log", 	"Logistic volume, Cubic Feet", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "369", "VOLUME (y\u00b3), log", 	"Logistic volume, Cubic Yards", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 6, false)}, true),
            new ScanDefinition(this, "37", "COUNT", 	"Count of Trade Items", new ScanField[]{new ScanField(this, FieldType.Number, 8, true)}),
            new ScanDefinition(this, "390", "AMOUNT", 	"Applicable Amount Payable, local currency", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 15, true)}, true),
            new ScanDefinition(this, "391", "AMOUNT", 	"Applicable Amount Payable with ISO Currency Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.FloatingPointNumber, 15, true)}, true),
            new ScanDefinition(this, "392", "PRICE", 	"Applicable Amount Payable, single monetary area (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.FloatingPointNumber, 15, true)}, true),
            new ScanDefinition(this, "393", "PRICE", 	"Applicable Amount Payable with ISO Currency Code (Variable Measure Trade Item)", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.FloatingPointNumber, 15, true)}, true),
            new ScanDefinition(this, "394", "PRCNT OFF", 	"Percentage discount of a coupon", new ScanField[]{new ScanField(this, FieldType.Number, 5, false)}, true),
            new ScanDefinition(this, "400", "ORDER NUMBER", 	"Customer's Purchase Order Number", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "401", "GINC", 	"Global Identification Number for Consignment (GINC)", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "402", "GSIN", 	"Global Shipment Identification Number (GSIN)", new ScanField[]{new ScanField(this, FieldType.Number, 17, false)}),
            new ScanDefinition(this, "403", "ROUTE", 	"Routing Code", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "410", "SHIP TO LOC", 	"Ship to - Deliver to Global Location Number", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "411", "BILL TO", 	"Bill to - Invoice to Global Location Number", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "412", "PURCHASE FROM", 	"Purchased from Global Location Number", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "413", "SHIP FOR LOC", 	"Ship for - Deliver for - Forward to Global Location Number", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "414", "LOC No", 	"Identification of a Physical Location - Global Location Number", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "415", "PAY TO", 	"Global Location Number of the Invoicing Party", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "420", "SHIP TO POST", 	"Ship to - Deliver to Postal Code Within a Single Postal Authority", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "421", "SHIP TO POST", 	"Ship to - Deliver to Postal Code with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 9, true)}),
            new ScanDefinition(this, "422", "ORIGIN", 	"Country of Origin of a Trade Item", new ScanField[]{new ScanField(this, FieldType.Number, 3, true)}),
            new ScanDefinition(this, "423", "COUNTRY - INITIAL PROCESS", 	"Country of Initial Processing", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Number, 12, true)}),
            new ScanDefinition(this, "424", "COUNTRY - PROCESS", 	"Country of Processing", new ScanField[]{new ScanField(this, FieldType.Number, 3, false)}),
            new ScanDefinition(this, "425", "COUNTRY - DISASSEMBLY", 	"Country of Disassembly", new ScanField[]{new ScanField(this, FieldType.Number, 3, false)}),
            new ScanDefinition(this, "426", "COUNTRY - FULL PROCESS", 	"Country covering full Process Chain", new ScanField[]{new ScanField(this, FieldType.Number, 3, false)}),
            new ScanDefinition(this, "427", "ORIGIN SUBDIVISION", 	"Country Subdivison of Origin", new ScanField[]{new ScanField(this, FieldType.Anything, 3, true)}),
            new ScanDefinition(this, "7001", "NSN", 	"NATO Stock Number (NSN)", new ScanField[]{new ScanField(this, FieldType.Number, 13, false)}),
            new ScanDefinition(this, "7002", "MEAT CUT", 	"UN/ECE Meat Carcasses and Cuts Classification", new ScanField[]{new ScanField(this, FieldType.Number, 30, true)}),
            new ScanDefinition(this, "7003", "EXPIRY TIME", 	"Expiration Date and Time", new ScanField[]{new ScanField(this, FieldType.Number, 10, false)}),
            new ScanDefinition(this, "7004", "ACTIVE POTENCY", 	"Active Potency", new ScanField[]{new ScanField(this, FieldType.Number, 4, true)}),
            new ScanDefinition(this, "7005", "CATCH AREA", 	"Catch Area", new ScanField[]{new ScanField(this, FieldType.Anything, 12, true)}),
            new ScanDefinition(this, "7006", "FIRST FREEZE DATE", 	"First Freeze Date", new ScanField[]{new ScanField(this, FieldType.Date, 6, false)}),
            new ScanDefinition(this, "7007", "HARVEST DATE", 	"Harvest Date", new ScanField[]{new ScanField(this, FieldType.Number, 6, false), new ScanField(this, FieldType.Number, 6, true)}),
            new ScanDefinition(this, "7008", "AQUATIC SPECIES", 	"Species for Fishery Purposes", new ScanField[]{new ScanField(this, FieldType.Anything, 3, true)}),
            new ScanDefinition(this, "7009", "FISHING GEAR TYPE", 	"Fishing Gear Type", new ScanField[]{new ScanField(this, FieldType.Number, 10, true)}),
            new ScanDefinition(this, "7010", "PROD METHOD", 	"Production Method", new ScanField[]{new ScanField(this, FieldType.Anything, 2, true)}),
            new ScanDefinition(this, "7030", "PROCESSOR #0", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7031", "PROCESSOR #1", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7032", "PROCESSOR #2", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7033", "PROCESSOR #3", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7034", "PROCESSOR #4", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7035", "PROCESSOR #5", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7036", "PROCESSOR #6", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7037", "PROCESSOR #7", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7038", "PROCESSOR #8", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "7039", "PROCESSOR #9", 	"Approval Number of Processor with ISO Country Code", new ScanField[]{new ScanField(this, FieldType.Number, 3, false), new ScanField(this, FieldType.Anything, 27, true)}),
            new ScanDefinition(this, "710", "NHRN PZN", 	"National Healthcare Reimbursement Number (NHRN) - Germany PZN", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "711", "NHRN CIP", 	"National Healthcare Reimbursement Number (NHRN) - Franche CIP", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "712", "NHRN CN", 	"National Healthcare Reimbursement Number (NHRN) - Spain CN", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "713", "NHRN DRN", 	"National Healthcare Reimbursement Number (NHRN) - Brasil ANVISA", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "8001", "DIMENSIONS", 	"Roll Products (Width, Length, Core Diameter, Direction, Splices)", new ScanField[]{new ScanField(this, FieldType.Number, 14, false)}),
            new ScanDefinition(this, "8002", "CMT No", 	"Cellular Mobile Telephone Identifier", new ScanField[]{new ScanField(this, FieldType.Anything, 20, true)}),
            new ScanDefinition(this, "8003", "GRAI", 	"Global Returnable Asset Identifier (GRAI)", new ScanField[]{new ScanField(this, FieldType.Number, 14, false), new ScanField(this, FieldType.Number, 16, true)}),
            new ScanDefinition(this, "8004", "GIAI", 	"Global Individual Asset Identifier (GIAI)", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "8005", "PRICE PER UNIT", 	"Price Per Unit of Measure", new ScanField[]{new ScanField(this, FieldType.Number, 6, false)}),
            new ScanDefinition(this, "8006", "GCTIN", 	"Identification of the Components of a Trade Item", new ScanField[]{new ScanField(this, FieldType.Number, 14, false), new ScanField(this, FieldType.Number, 2, false), new ScanField(this, FieldType.Number, 2, false)}),
            new ScanDefinition(this, "8007", "IBAN", 	"International Bank Account Number (IBAN)", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "8008", "PROD TIME", 	"Date and Time of Production", new ScanField[]{new ScanField(this, FieldType.Number, 8, false), new ScanField(this, FieldType.Number, 4, true)}),
            new ScanDefinition(this, "8010", "CPID", 	"Component / Part Identifier (CPID)", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "8011", "CPID SERIAL", 	"Component / Part Identifier Serial Number (CPID SERIAL)", new ScanField[]{new ScanField(this, FieldType.Number, 12, true)}),
            new ScanDefinition(this, "8012", "VERSION", 	"Software version", new ScanField[]{new ScanField(this, FieldType.Number, 20, true)}),
            new ScanDefinition(this, "8017", "GSRN - PROVIDER", 	"Global Service Relation Number to identify the relationship between organisation offering services and the provider of the services", new ScanField[]{new ScanField(this, FieldType.Number, 18, false)}),
            new ScanDefinition(this, "8018", "GSRN - RECIPIENT", 	"Global Service Relation Number to identify the relationship between organisation offering services and the provider of the services", new ScanField[]{new ScanField(this, FieldType.Number, 18, false)}),
            new ScanDefinition(this, "8019", "SRIN", 	"Service Relation Instance Number (SRIN)", new ScanField[]{new ScanField(this, FieldType.Number, 10, true)}),
            new ScanDefinition(this, "8020", "REF No", 	"Payment Slip Reference Number", new ScanField[]{new ScanField(this, FieldType.Anything, 25, true)}),
            new ScanDefinition(this, "8100", "-", 	"GS1-128 Coupon Extended Code", new ScanField[]{new ScanField(this, FieldType.Number, 6, false)}),
            new ScanDefinition(this, "8101", "-", 	"GS1-128 Coupon Extended Code", new ScanField[]{new ScanField(this, FieldType.Number, 1, false), new ScanField(this, FieldType.Number, 5, false), new ScanField(this, FieldType.Number, 4, false)}),
            new ScanDefinition(this, "8102", "-", 	"GS1-128 Coupon Extended Code", new ScanField[]{new ScanField(this, FieldType.Number, 1, false), new ScanField(this, FieldType.Number, 1, false)}),
            new ScanDefinition(this, "8110", "-", 	"Coupon Code Identification for Use in North America", new ScanField[]{new ScanField(this, FieldType.Anything, 70, true)}),
            new ScanDefinition(this, "8111", "POINTS", 	"Loyalty points of a coupon", new ScanField[]{new ScanField(this, FieldType.Anything, 4, false)}),
            new ScanDefinition(this, "8200", "PRODUCT URL", 	"Extended Packaging URL", new ScanField[]{new ScanField(this, FieldType.Anything, 70, true)}),
            new ScanDefinition(this, "90", "INTERNAL", 	"Information Mutually Agreed Between Trading Partners", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "91", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "92", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "93", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "94", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "95", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "96", "INTERNAL", "Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "97", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "98", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)}),
            new ScanDefinition(this, "99", "INTERNAL", 	"Company Internal Information", new ScanField[]{new ScanField(this, FieldType.Anything, 30, true)})
    };

    /**
     * Splits gsstring into entries, one per identifier found, in input order. Each pass of the
     * outer loop tries every row once; when a row's code prefixes the remaining text, its fields
     * are consumed and the next row is tried against what is left, so several identifiers can be
     * taken in one pass. A pass that matches nothing throws. Example: "0112345678901234" followed
     * by "10ABC" yields a GTIN entry "12345678901234" and a batch entry "ABC", both in the first
     * pass. gsstring must not be null, since its length is read first.
     */
    public ScanEntry[] parse(String gsstring) throws ParseException {
        // rest shrinks as identifiers and separators are consumed; gsstring stays whole so offsets
        // can be taken from the difference in lengths.
        String rest = gsstring;
        ArrayList<ScanEntry> result = new ArrayList<ScanEntry>();
        // An empty input skips the loop entirely and returns an empty array.
        while (rest.length() > 0) {
            // The offset is taken once per pass, so every ParseException thrown during this pass
            // reports where the pass began, not the exact failing character.
            int errorpos = gsstring.length() - rest.length();
            // Set by any row match in this pass; it stays false only when no row prefixes rest
            // after separators are stripped.
            boolean ainfound = false;

            // Rows are tried in array order and the loop does not break after a match, so a later
            // row can match text left by an earlier one in the same pass. Text whose next code
            // belongs to a row already passed is left for the next pass, which restarts from the
            // first row.
            for (ScanDefinition spec : specs) {
                // does the string start with FNC1 (char 29)? remove all successive FNC1-characters
                while (rest.startsWith("\u001d") && rest.length() > 0) {
                    // Separators are dropped before every row check, so a separator after a
                    // fixed-length field, or several in a row, causes no error; input made only of
                    // separators becomes empty here, no row matches, and the pass throws below.
                    rest = rest.substring(1);
                }

                int precision;
                // does the remaining string start with the AI we're looking for?
                if (!rest.startsWith(spec.getName())) {
                    // A non-matching row leaves rest as it was, apart from the separators stripped
                    // just above, and the next row is tried.
                    continue;
                }

                // found one!
                ainfound = true;

                // Specs without hasDecimals keep 0, which leaves every value unchanged in
                // formatValue.
                precision = 0;
                // remove the AI-number from the string
                rest = rest.substring(spec.getName().length());

                // The digit right after the code gives the number of implied decimals, so
                // "3102..." gives precision 2. It is read only when text remains; otherwise
                // precision stays 0, and for rows whose first field is fixed the length check
                // below then throws.
                if ((spec.hasDecimals) && (!rest.isEmpty())) {
                    // decimal variables contain an additional decimal point
                    precision = ValueParser.parseInteger("" + rest.charAt(0), 0);
                    // The decimal digit is consumed here, so the field lengths below count only
                    // value characters.
                    rest = rest.substring(1);
                }

                // val gathers every field's formatted text back to back with no separator, so for
                // 391 the currency "978" and the amount "123.45" join as "978123.45".
                String val = "";

                // Fields are read strictly in row order, and each one shortens rest before the
                // next is read.
                for (int i = 0; i < spec.getItems().length; i++) {
                    ScanField spi = spec.getItems()[i];
                    // found one AI that may have a variable length.
                    // This overrides every parsing at this point, the rest is just:
                    // xxxxxxx[29]
                    if (spi.isOptional()) {
                        int pos = rest.indexOf(29);

                        // The separator must fall within the field's maximum length; pos equal to
                        // the length is allowed, so a 20-character batch followed by FNC1 passes
                        // while 21 characters before it throw.
                        if (pos != -1) {
                            // seems we found another variable length AI
                            // so we'll see if the next part length is ok.
                            if (pos > spi.getLength()) {
                                throw new ParseException("Variable length Application Identifier not ending with FNC1-character", errorpos);
                            }
                            // A separator at position 0 yields an empty part; for a
                            // FloatingPointNumber field with nonzero precision, formatValue then
                            // throws because splitat is negative.
                            String part = rest.substring(0, pos);

                            val += formatValue(part, spi.type, precision);

                            rest = rest.substring(pos + 1);
                        } else {
                            // means that there is no FNC1 sign - so it is the last one in the item.
                            // but we need to be careful not to get more than specified...
                            if (rest.length() > spi.getLength()) {
                                // Text longer than the maximum with no separator left is reported
                                // with the same message as an overlong separated field.
                                throw new ParseException("Variable length Application Identifier not ending with FNC1-character", errorpos);
                            }

                            String part = rest;
                            // Without a separator the whole remainder becomes this field, so "21"
                            // followed by "ABC123" at the end of input gives serial "ABC123".
                            val += formatValue(part, spi.type, precision);

                            // rest is now empty, so no later row can match in this pass and the
                            // outer loop ends; a further fixed field in the same row would throw
                            // on its length check.
                            rest = "";
                        }
                    } else {
                        // Fixed fields need their full length of text, so "01" followed by only 13
                        // digits throws here.
                        if (spi.getLength() > rest.length()) {
                            throw new ParseException("string is smaller than expected fixed length of application identifier " + spec.getName(), errorpos);
                        }
                        // Exactly length characters are taken; anything beyond stays in rest for
                        // the next field or identifier, which is why fixed fields need no
                        // separator.
                        String part = rest.substring(0, spi.length);

                        // && binds tighter than ||, so Anything parts pass as they are, while
                        // Number, Date and FloatingPointNumber parts must be all ASCII digits; a
                        // field type outside these four reaches the throw.
                        if (spi.type == FieldType.Anything
                                || ((spi.type == FieldType.Number)
                                || spi.type == FieldType.Date
                                || spi.type == FieldType.FloatingPointNumber)
                                && part.matches("[0-9]+")) {

                            // Empty statement: accepted parts fall through to formatting.
                            ;
                        } else {
                            // For example a GTIN part "1234567890123A" fails the digit check and
                            // is reported with the pass offset.
                            throw new ParseException(part + " does not match criteria of " + spi.type.toString(), errorpos);
                        }

                        // precision is passed for every field of the row, but formatValue only
                        // applies it to FloatingPointNumber fields, so the three-digit currency
                        // field of 391 stays unchanged.
                        val += formatValue(part, spi.type, precision);

                        rest = rest.substring(spi.length);
                    }
                }

                // create entry
                ScanEntry entry = new ScanEntry(this, spec, val, spec.name + ((spec.hasDecimals) ? String.valueOf(precision) : "") + val);

                // The entry's last argument, built just above, joins the AI, the decimal digit if
                // spec.hasDecimals is set, and the formatted value. It is not the scanned text:
                // "3102001234" produces "31020012.34".
                result.add(entry);
            }

            // Reached after every row has been tried once; with no match anywhere nothing more can
            // be consumed, so the whole parse fails and no partial result is returned.
            if (!ainfound) {
                throw new ParseException("Could not find Application Identifier for string " + rest, errorpos); //$NON-NLS-1$
            }
        }
        // Entries keep input order because each is appended at the moment its identifier is
        // consumed.
        return result.toArray(new ScanEntry[result.size()]);
    }

    /**
     * Formats one field's text by type: Date gets dots inserted, FloatingPointNumber with a
     * nonzero precision gets a decimal point, and every other case returns the part unchanged. Its
     * exceptions carry offset 0, not a position in the scanned string.
     */
    private static String formatValue(String part, FieldType type, int precision) throws ParseException {
        if (type == FieldType.Date) {
            // Every Date field in the table is fixed at length 6, so parse as written always
            // passes six characters here.
            if (part.length() != 6) {
                throw new ParseException("Date format part.length != 6", 0);
            }

            StringBuilder b = new StringBuilder(part);

            // The dot at 4 goes in first so that index 2 still falls between the first two pairs:
            // "240131" becomes "2401.31" and then "24.01.31"; inserting at 2 first would give
            // "24.0.131".
            b.insert(4, ".");
            b.insert(2, ".");

            return b.toString();
        }

        // Precision 0 skips this branch, so a floating field without a decimal digit is returned
        // exactly as read.
        if (type == FieldType.FloatingPointNumber && precision != 0) {
            // splitat counts the digits before the point: part "001234" with precision 2 gives 4
            // and "0012.34"; precision 6 gives 0 and ".001234".
            int splitat = part.length() - precision;

            // A precision larger than the part length, such as 7 for a six-digit field, leaves no
            // place for the point and throws.
            if (splitat < 0) {
                throw new ParseException("Floating Point identifier invalid", 0);
            }

            return new StringBuilder(part).insert(splitat, ".").toString();
        }

        return part;
    }

    /**
     * Loads a per-language XML asset of source and translation pairs and writes each translation
     * into every definition whose value equals the source text, ignoring case. Pairs read before a
     * parsing error are still applied.
     */
    private void loadTranslations(Context ctx) {
        // Only the language part of the default locale is used, so regional variants share one
        // file.
        String lang = Locale.getDefault().getLanguage();
        // Lowercasing with Locale.US keeps the asset name independent of locale-specific case
        // rules, such as the Turkish dotless i.
        String assetLocation = "ai_translations/ai_translations_" + lang.toLowerCase(Locale.US) + ".xml"; //$NON-NLS-1$
        InputStream is;
        // When no asset exists for the language, the method returns here without logging, and
        // every value in the table stays as it was.
        try {
            is = ctx.getAssets().open(assetLocation);
        } catch (IOException e1) {
            // no translation available
            return;
        }
        XmlPullParserFactory factory;
        // Keys are stored lowercased with Locale.US and looked up the same way below, which makes
        // the match case-insensitive.
        HashMap<String, String> translations = new HashMap<String, String>();
        try {
            factory = XmlPullParserFactory.newInstance();

            XmlPullParser preader = factory.newPullParser();
            // With namespace processing off, getName returns tag names exactly as written,
            // including any prefix.
            preader.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // The asset is always decoded as UTF-8, whatever its XML declaration says.
            preader.setInput(is, "UTF-8"); //$NON-NLS-1$
            // nextTag positions the parser on the root element's start tag, so the loop begins
            // with a START_TAG event.
            preader.nextTag();

            int eventType = preader.getEventType();
            // currentTag holds only the innermost open element; closing it resets it to null, so
            // text that follows a closed child and precedes its parent's end tag is ignored.
            String currentTag = null;
            // source keeps the most recent source text so that the next translation element can be
            // paired with it; a translation therefore has to come after its source.
            String source = ""; //$NON-NLS-1$
            // Runs until END_DOCUMENT; malformed XML makes next() throw into the catch below,
            // keeping the pairs read so far.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTag = preader.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Tag names compare ignoring case; an end tag that does not match currentTag
                    // leaves it set.
                    if (currentTag != null && currentTag.equalsIgnoreCase(preader.getName())) {
                        currentTag = null;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Only text inside source or translation elements is used; whitespace between
                    // elements arrives while currentTag is null or an outer tag, and is skipped.
                    if (currentTag != null) {
                        if (currentTag.equalsIgnoreCase("source")) { //$NON-NLS-1$
                            source = preader.getText();
                        } else if (currentTag.equalsIgnoreCase("translation")) { //$NON-NLS-1$
                            // Each translation is keyed by the last source seen, so a later pair
                            // with the same source overwrites an earlier one in the map.
                            translations.put(source.toLowerCase(Locale.US), preader.getText());
                        }
                    }
                }

                eventType = preader.next();
            }
        } catch (Exception e) {
            // A parser or I/O failure is only printed; the method goes on and applies the pairs
            // collected up to that point.
            e.printStackTrace();
        } finally {
            try {
                // The finally block closes the asset stream on every path once it has been opened;
                // a failure to close is ignored.
                is.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }

        // Runs even when the XML parse failed part way, so rows without a collected pair are
        // logged as missing.
        for (ScanDefinition spec : specs) {
            // Lookup uses the row's current value lowercased, so rows that share the same value
            // all receive the same translation.
            String val = translations.get(spec.getValue().toLowerCase(Locale.US));
            if (val == null) {
                // Logged once per untranslated row, under the tag "parser" and with the uppercased
                // language code, only when a translation asset was found.
                Log.e("parser",
                        "[" + lang.toUpperCase(Locale.US) + "]Missing translation for AI " + spec.getName() + " | " + spec.getValue());
            } else {
                // setValue changes the shared definition in place, so the row object that parse
                // later passes to ScanEntry carries the translated value.
                spec.setValue(val);
            }
        }
    }
}
