/*
 * Interprets named script commands for the midlet and returns their results as strings. dispatch
 * is the entry point: it stores its argument array in a shared field that getArg reads, then picks
 * a branch by command name, and returns null when no branch yields a value. Most branches resolve
 * each argument through the midlet before use. runScript fetches a script over HTTP and passes
 * each logical line to the midlet's runCommand. The prcs branch compares a supplied code with one
 * derived from app properties, the platform name and a random number kept in Settings.
 */
package app.script;

import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.io.PushRegistry;

import ketabche.RoozayeBarooni;

import org.pelbelix.android.util.Workarounds;

public class ScriptCommands {
	
	/**
	 * Resolves arguments, runs commands, and gives access to the display, canvas and app
	 * properties; set once by the constructor.
	 */
	RoozayeBarooni midlet;

    public ScriptCommands(RoozayeBarooni midlet) {
    	super();
        this.midlet = midlet;
    }

    /**
     * Arguments of the most recent dispatch call on this instance. Each dispatch, including nested
     * ones such as those made by computeAppSeed, overwrites them.
     */
    private String[] args;

    /**
     * Returns the resolved argument at index, or def when no dispatch has set arguments or the
     * index is past the end; with args {"a"}, getArg(1, "x") gives "x".
     */
    public String getArg(int index, String def) {
        return (this.args == null || args.length <= index) ? 
                def : midlet.resolve(args[index]);
    }

    /**
     * Shows a message that closes itself: args[0] is the text and optional args[1] the wait in
     * seconds, default 4, turned into milliseconds ("3" gives 3000). Empty args do nothing.
     */
    private void showTimedMessage(String[] args){
        if(args.length > 0){
            int wait = 4;
            if(args.length > 1){
                wait = StringUtil.parseInt(midlet.resolve(args[1]));
            }
            MessageBox messageBox = new MessageBox(midlet.resolve(args[0]), 
                    wait*1000);
            messageBox.setDisplay(midlet.getDisplay());
        }
    }
    
    /**
     * Needs at least the message and the first button text. An absent or empty third argument
     * leaves out the second button. The button commands args[3] and args[4] go to ButtonListener
     * unresolved, unlike the texts.
     */
    private void showConfirm(String[] args){
        if (args.length > 1){
            String message = midlet.resolve(args[0]);
            String b1Text = midlet.resolve(args[1]);
            String b2Text = (args.length > 2 && args[2].length() > 0) ? 
                    midlet.resolve(args[2]) : null;
            String b1Command = args.length > 3 ? args[3] : null;
            String b2Command = args.length > 4 ? args[4] : null;
                    
            MessageBox messageBox = new MessageBox(message, b1Text, b2Text);
            messageBox.setDisplay(midlet.getDisplay());
            messageBox.setListener(new ButtonListener(this, b1Text, b1Command, b2Text, b2Command));
        }
    }
    
    /**
     * Shows a message without buttons, then starts a WaitThread at once with the full argument
     * array and the box. Empty args throw ArrayIndexOutOfBoundsException before anything is shown.
     */
    private void showWaitMessage(String[] args) throws ScriptException {
        String text = midlet.resolve(args[0]);
        MessageBox messageBox = new MessageBox(text, null, null);
        messageBox.setDisplay(midlet.getDisplay());
        new WaitThread(this, args, messageBox).start();
    }

    /**
     * Loads a script from the resolved URL in args[0] and runs it one logical line at a time. Any
     * exception while reading or running stops the remaining lines and is only logged. The finally
     * block closes the stream even after a failure.
     */
    public void runScript(String[] args) {
        HttpSource url = new HttpSource(midlet.resolve(args[0]));
        InputStream in = null;
        try {
            in = url.openInputStream();
            if(in != null){
                LineReader reader = new LineReader(in, "UTF-8");
                String line = "";
                String fullLine="";
                while((line = reader.readLine()) != null){
                    line = line.trim();
                    // Blank and '#' lines are skipped without ending a pending continued line, so
                    // a comment may sit between two joined parts.
                    if(line.length() <= 0 || line.charAt(0) == '#'){
                        continue;
                    }
                    fullLine = fullLine + line;
                    // a trailing '_' joins the line with the next one
                    if(fullLine.charAt(fullLine.length()-1) == '_'){
                        // Drops the '_' and keeps the text, so the next trimmed line is appended
                        // with no space; "say hel_" followed by "lo" gives "say hello".
                        fullLine = fullLine.substring(0, fullLine.length()-1);
                        continue;
                    }
                    // Placeholders are replaced only after the joined line is complete, in
                    // ascending order. The closing "@@" keeps @@script_param1@@ from matching
                    // inside @@script_param10@@.
                    for(int i = 1; i < args.length; i++){
                        fullLine = StringUtil.replace(fullLine, "@@script_param"+i + "@@", 
                                midlet.resolve(args[i]));
                    }
                    midlet.runCommand(fullLine);
                    // Reset so the next logical line starts empty.
                    fullLine = "";
                }
            }else{
                // Prints the raw, unresolved address.
                System.out.println("Address not found: " + args[0]);
            }
        }catch (Exception ex) {
            Log.error("StandardCommnads", "Error in execute script", ex);
        }finally{
            if(in != null){
                try {
                    in.close();
                }catch (Exception e) {
                }
            }
        }
    }

    /**
     * Downloads the resolved URL in args[0] and returns its byte count as a decimal string. Empty
     * args, null data or any failure give "0".
     */
    public String getContentLength(String[] args){
        if(args.length > 0){
            try {
                HttpSource url = new HttpSource(midlet.resolve(args[0]));
                byte[] data = url.getData();
                return data == null ? "0" : Integer.toString(data.length);
            }catch (Exception ex) {
                Log.error("StandardCommnads", "getContentLength", ex);
            }
        }
        return "0";
    }

    /**
     * Sums the char codes of all arguments, then takes the sum's low six hex digits, lowest first,
     * and puts each in the low nibble of one byte with a random high nibble. The first digit ends
     * up in the top byte. A sum of 0x1A3 gives low nibbles 3, A, 1, 0, 0, 0 from the top byte
     * down. Because of the random nibbles, the same input gives a different value on each call.
     */
    public long computeChecksum(String[] args){
        long l = 0;
        for(int i = 0; i < args.length; i++){
            char[] ca = args[i].toCharArray();
            for(int j = 0; j < ca.length; j ++){
                l = l + ca[j];
            }
        }
        
        Random rand = new Random();
        long r = 0;
        
        for(int i = 0; i < 6; i++){
            int c = (int)(0xF & l);
            l = l >> 4;
            int o = (rand.nextInt() & 0xF) << 4;
            r = (r << 8) | (c | o);
        }
        return r;
    }

    /**
     * Registers a push connection for the resolved args[0] with this midlet class. The allowed
     * sender is the resolved args[1], or "*" when it is absent or empty. On success it runs
     * args[2]. A SecurityException runs args[4] and any other exception runs args[3], in each case
     * only if present and unresolved. Failures are logged, not thrown.
     */
    public void addPushRegistry(String[] args){
        try {
            String url = midlet.resolve(args[0]);
            String sender = (args.length > 1 && args[1].length() > 0) ? 
                    midlet.resolve(args[1]) : "*";
            PushRegistry.registerConnection(url, RoozayeBarooni.class.getName(), sender);
            if(args.length > 2){
                midlet.runCommand(args[2]);
            }
        }catch (SecurityException ex) {
            if(args.length > 4){
                try {
                    midlet.runCommand(args[4]);
                } catch (ScriptException ex2) {
                    ex2.printStackTrace();
                }
            }
            Log.error("StandardCommnads", "Error in add push", ex);
        }catch (Exception ex) {
            if(args.length > 3){
                try {
                    midlet.runCommand(args[3]);
                } catch (ScriptException ex2) {
                    ex2.printStackTrace();
                }
            }
            Log.error("StandardCommnads", "Error in add push", ex);
        }
    }
    
    /**
     * Handles commands with the "str_" prefix, where the rest of the name picks the operation. An
     * unknown operation, or a command without the prefix, returns null. Only str_load wraps its
     * failures in ScriptException.
     */
    public String runStringCommand(String command, String[] args) throws ScriptException {
        String result = null;
        if(command != null && command.startsWith("str_")){
            String strCommand = command.substring("str_".length());
            if("len".equals(strCommand)){
                // Length of the resolved args[0]; "abc" gives "3".
                result = Integer.toString(midlet.resolve(args[0]).length());
            }else if("load".equals(strCommand)){
                try {
                    // Downloads the resolved URL and turns the bytes into a string through
                    // StringUtil.
                    byte[] data = new HttpSource(midlet.resolve(args[0])).getData();
                    result = StringUtil.toString(data);
                }catch (Exception ex) {
                    Log.error("StandardCommnads", "Error in str_load", ex);
                    throw new ScriptException(ex);
                }
            }else if("encode".equals(strCommand)){
                // args[0] goes to the midlet's encode without being resolved first.
                result = midlet.encode(args[0]);
            }else if("contains".equals(strCommand)){
                // Case-insensitive check that the resolved first argument contains any later one:
                // ("Hello", "x", "ELL") gives "true". Fewer than two args give "false". An empty
                // search string always matches, because indexOf("") is 0.
                if(args.length > 1){
                    String s = midlet.resolve(args[0]).toLowerCase();
                    for(int i = 1; i < args.length; i++){
                        String ss = midlet.resolve(args[i]).toLowerCase();
                        if(s.indexOf(ss) > -1){
                            return "true";
                        }
                    }
                }
                result = "false";
            }else if("replace".equals(strCommand)){
                result = midlet.resolve(args[0]);
                // The arguments after the first are from/to pairs applied in order, so later pairs
                // see earlier results: ("a", "a", "b", "b", "c") turns "a" into "b" and then into
                // "c".
                for(int i = 1; i < args.length; i += 2){
                    result = StringUtil.replace(
                            result, 
                            midlet.resolve(args[i]), 
                            midlet.resolve(args[i+1]));
                }
            }else if("pad".equals(strCommand)){
                // Prepends the whole resolved pad string until the length reaches args[1], so a
                // longer pad can overshoot: "7" padded to 4 with "00" becomes "007" and then
                // "00007". An empty pad leaves the text unchanged.
                result = midlet.resolve(args[0]);
                int c = StringUtil.parseInt(midlet.resolve(args[1]));
                String padc = midlet.resolve(args[2]);
                while(result.length() < c && padc.length() > 0){
                    result = padc + result;
                }
            }
        }
        return result;
    }

    /**
     * Only "bluetooth" and "location" can report "true", taken from DeviceInfo. Any other name
     * gives "false", and no argument gives "true".
     */
    public String checkCapability(String command, String[] args){
        String result;
        if(args.length > 0){
            String capability = midlet.resolve(args[0]);
            if("bluetooth".equals(capability)){
                result = DeviceInfo.hasBluetooth() ? "true" : "false";
            }else if("location".equals(capability)){
                result = DeviceInfo.hasLocation() ? "true" : "false";
            }else{
                result = "false";
            }
        }else{
            result = "true";
        }
        return result;
    }

    /**
     * Collects the app name, version, platform, default time-zone ID, touch support and screen
     * size in that order. The result is in InfoBuilder's format.
     */
    private String buildAppInfo(){
        InfoBuilder info = new InfoBuilder();
        info.add("name", midlet.getAppProperty("MIDlet-Name"));
        info.add("version", midlet.getAppProperty("MIDlet-Version"));
        info.add("platform", DeviceInfo.getPlatform());
        info.add("zone", TimeZone.getDefault().getID());
        info.add("touch", DeviceInfo.getDisplayInfo().isTouch() ? "true" : "false");
        info.add("screen", DeviceInfo.getDisplayInfo().getScreenSize().toString());
        return info.build();
    }

    /**
     * Arithmetic right shift by one, then XOR with a fixed constant.
     */
    private long scrambleCode(long value) {
        return (value >> 1) ^ 0x79e0c98397L;
    }

    /**
     * Shifts right by two, multiplies by 3, then keeps only the bits of a fixed positive mask, so
     * a non-negative input gives a result between 0 and the mask.
     */
    private long maskCode(long value) {
        return (((value >> 2L) * 3L) & 0x8bce7a49L);
    }

    /**
     * Takes the absolute XOR and halves it until it is at most 1,000,000. For example, 3,000,000
     * becomes 1,500,000 and then 750,000.
     */
    private long distanceCode(long v1, long v2) {
        long r = Math.abs(v1 ^ v2);
        while (r > 1000000L) r = r >> 1L;
        return r;
    }

    /**
     * Concatenates "1", the stored archive property, the app seed and a seven-digit number kept in
     * Settings. The property name and the settings key are kept encoded and decoded through
     * StringCodec. prcs parses the whole string as a long, so the parts must stay short enough for
     * that.
     */
    private String getActivationCode() {
        String s = dispatch("p", new String[]{StringCodec.decodeString("YXJjaGl2ZV9tYXJrZXRfY29kZQ==")});
        String s2 = Integer.toString(computeAppSeed());
        s = s + s2;
        String ak = StringCodec.decodeName("bWpmYWNlX3Jj");
        String a = Settings.getInstance().getValue(ak);
        if (a == null || a.length() == 0) {
            // Created only on first use and stored, so later calls build the same code.
            // nextInt(8999999) + 1000000 gives 1000000 to 9999998, always seven digits.
            a = Integer.toString(new Random().nextInt(8999999) + 1000000);
            Settings.getInstance().setValue(ak, a);
        }
        s = "1" + s + Workarounds.parseLong(a);
        return s;
    }

    /**
     * Sums the char codes of the app name, vendor, version and platform, with null counting as
     * zero. It then halves the sum until it is below 9345, so the seed is at most 9344. Each
     * dispatch call here replaces the shared args field.
     */
    private int computeAppSeed(){
        String[] sa = new String[]{
                dispatch("midlet", new String[]{"name"}),
                dispatch("midlet", new String[]{"vendor"}),
                dispatch("midlet", new String[]{"version"}),
                DeviceInfo.getPlatform()
        };
        
        int v = 0;
        for(int i = 0; i < sa.length; i++){
            v += sumChars(sa[i]);
        }
        // For example, 20000 becomes 10000 and then 5000.
        while(v >= 9345){
            v = v >> 1;
        }
        return v;
    }
    
    /**
     * Adds the char codes of s, and null gives 0.
     */
    private int sumChars(String s){
        int a = 0;
        if(s != null){
            char[] ca = s.toCharArray();
            for(int i = 0; i < ca.length; i ++){
                a += ca[i];
            }
        }
        return a;
    }
    
    /**
     * Runs one command by name. Most branches return at once. Commands that only act, such as
     * psave, trace, the message commands and thread, fall through both if-chains and return null,
     * as do branches whose argument-count checks fail.
     */
    public String dispatch(String command, String[] args) {
        // Stored before any branch runs so that getArg reads this call's arguments.
        this.args = args;
        String result = null;

        Settings settings = Settings.getInstance();
        if ("message1".equals(command)){
            showTimedMessage(args);
        }else if("message2".equals(command)){
            showConfirm(args);
        }else if("message3".equals(command)){
            showWaitMessage(args);
        }else if("trace".equals(command)){
            // Each resolved argument is printed with its index, followed by an empty line.
            for(int i = 0; i < args.length; i++){
                System.out.println(i + ": " + midlet.resolve(args[i]));
                System.out.println();
            }
        }else if("midlet".equals(command)){
            if(args.length > 0){
               // The three known names map to the standard MIDlet attributes; any other value is
               // read as an attribute name directly.
               String type = getArg(0, "");
               if("name".equals(type)){
                   return midlet.getAppProperty("MIDlet-Name");
               }else if("vendor".equals(type)){
                   return midlet.getAppProperty("MIDlet-Vendor");
               }else if("version".equals(type)){
                   return midlet.getAppProperty("MIDlet-Version");
               }else{
                   return midlet.getAppProperty(type);
               }
            }
        }else if("touchsupport".equals(command)){
        	return DeviceInfo.getDisplayInfo().isTouch() ? "true" : "false";
        }else if("if".equals(command)){
            // Compares the first two resolved args as strings. A match returns the resolved
            // args[2] or "true", otherwise args[3] or "false". A null first operand counts as no
            // match.
            if(args.length > 1){
                String op1 = getArg(0, null);
                String op2 = getArg(1, null);
                return (op1 != null && op1.equals(op2)) ? getArg(2, "true") : getArg(3, "false");
            }
        }else if("or".equals(command)){
            // Gives "true" if either of the first two resolved args is exactly "true"; later args
            // are ignored.
            if(args.length > 1){
                result = "false";
                try{
                    String op1 = getArg(0, null);
                    String op2 = getArg(1, null);
                    return ("true".equals(op1) || "true".equals(op2)) ? "true" : "false";
                }catch (Exception e) {
                    return result;
                }
            }
        }else if("and".equals(command)){
            // Gives "true" only when every resolved arg is exactly "true", and stops at the first
            // other value. Empty args fall through to null.
            if(args.length > 0){
                for(int i = 0; i < args.length; i++){
                    String op = midlet.resolve(args[i]);
                    if(!"true".equals(op)){
                        return "false";
                    }
                }
                return "true";
            }
        }else if("not".equals(command)){
            // Only an argument that resolves to "true" gives "false"; "false", any other value or
            // no argument give "true".
            if(args.length > 0){
                String op = midlet.resolve(args[0]);
                if("true".equals(op)){
                    return "false";
                }else if("false".equals(op)){
                    return "true";
                }
            }
            return "true";
        }else if("smaller".equals(command)){
            // Compares the first two args as integers, and optional args[2] and args[3] replace
            // the "true" and "false" results. The next three branches differ only in the operator.
            if(args.length > 1){
                int op1 = midlet.resolveInt(args[0]);
                int op2 = midlet.resolveInt(args[1]);
                return (op1 < op2) ? 
                        (args.length > 2 ? midlet.resolve(args[2]) : "true") : 
                        (args.length > 3 ? midlet.resolve(args[3]) : "false");
            }
        }else if("esmaller".equals(command)){
            if(args.length > 1){
                int op1 = midlet.resolveInt(args[0]);
                int op2 = midlet.resolveInt(args[1]);
                return (op1 <= op2) ? 
                        (args.length > 2 ? midlet.resolve(args[2]) : "true") : 
                        (args.length > 3 ? midlet.resolve(args[3]) : "false");
            }
        }else if("larger".equals(command)){
            if(args.length > 1){
                int op1 = midlet.resolveInt(args[0]);
                int op2 = midlet.resolveInt(args[1]);
                return (op1 > op2) ? 
                        (args.length > 2 ? midlet.resolve(args[2]) : "true") : 
                        (args.length > 3 ? midlet.resolve(args[3]) : "false");
            }
        }else if("elarger".equals(command)){
            if(args.length > 1){
                int op1 = midlet.resolveInt(args[0]);
                int op2 = midlet.resolveInt(args[1]);
                return (op1 >= op2) ? 
                        (args.length > 2 ? midlet.resolve(args[2]) : "true") : 
                        (args.length > 3 ? midlet.resolve(args[3]) : "false");
            }
        }else if("size".equals(command)){
            int w = midlet.getCanvas().getWidth();
            int h = midlet.getCanvas().getHeight();
            // Classifies by width plus height: up to 396 is small and above 560 is large. A
            // 240x320 canvas sums to 560 and is medium.
            return (w + h) <= 396 ? "small" : (w + h) > 560 ? "large" : "medium"; 
        }else if("size-width".equals(command)){
            int w = midlet.getCanvas().getWidth();
            // Below 240 is small and 360 or more is large, so exactly 240 is medium.
            return w < 240 ? "small" : w >= 360 ? "large" : "medium"; 
        }else if("size-height".equals(command)){
            int h = midlet.getCanvas().getHeight();
            // Below 320 is small and 480 or more is large.
            return h < 320 ? "small" : h >= 480 ? "large" : "medium"; 
        }else if(command.startsWith("str_")) {
            return runStringCommand(command, args);
        }else if("content_len".equals(command)) {
            return getContentLength(args);
        }else if("bundle".equals(command)){
            if(args.length > 0){
                String name = midlet.resolve(args[0]);
                // With a second argument, reads the settings key group + "." + name, so ("title",
                // "fa") reads "fa.title". Otherwise looks the name up through getByName.
                return args.length > 1 ? 
                        settings.getValue(
                                midlet.resolve(args[1]) + "." + name) : 
                                    settings.getByName(name); 
            }
        }else if("psave".equals(command)){
            settings.save();
        }else if("property".equals(command) || "p".equals(command)){
            String name = midlet.resolve(args[0]);
            // Archive properties are read-only. The first archive with a non-null value wins, and
            // no match or no archives give an empty string.
            if(name.startsWith("archive_")){
                name = name.substring("archive_".length());
                ArchiveSource[] archives = RoozayeBarooni.instance.getArchives();
                if(archives != null){
                    for(int i = 0; i < archives.length; i++){
                        String value = archives[i].getProperty(name);
                        if(value != null){
                            return value;
                        }
                    }
                }
            }else {
                // A value argument is written when the setting is unset, when there is no third
                // argument, or when the raw, unresolved third argument is "true". Any other third
                // argument therefore only sets a default.
                if(args.length > 1){
                    String oldVal = settings.getValue(name);
                    if(oldVal == null || 
                            args.length < 3 || "true".equals(args[2]) ){
                        String value = midlet.resolve(args[1]);
                        settings.setValue(name, value);
                    }
                }
                String val = settings.getValue(name);
                if(val == null){
                    val = "";
                }
                return val;
            }
            return "";
        }
        // A second if-chain that gets only the commands not already returned from above.
        if("number".equals(command)){
            return StringUtil.normalizeDigits(midlet.resolve(args[0]));
        }else if("add".equals(command)){
            if(args.length > 1){
                int no = 0;
                // Sums all resolved args as integers, skipping any whose parsing throws. Fewer
                // than two args return null.
                for(int i = 0; i < args.length; i++){
                    try {
                        no = no + StringUtil.parseInt(
                            midlet.resolve(args[i]));
                    } catch (Exception e) {
                    }
                }
                return Integer.toString(no);
            } 
        }else if("rand".equals(command)){
            Random rand = new Random();
            // Picks a random integer from start (args[0], default 0) up to but not including
            // args[1], or Integer.MAX_VALUE when there is no second argument; ("5", "10") gives 5
            // to 9. nextInt throws unless the bound is above start.
            int start = args.length > 0 ? StringUtil.parseInt(RoozayeBarooni.instance.resolve(args[0])) : 0; 
            return args.length > 1 ?
                    Integer.toString(rand.nextInt(StringUtil.parseInt(RoozayeBarooni.instance.resolve(args[1])) - start) + start) :
                    Integer.toString(rand.nextInt(Integer.MAX_VALUE - start) + start);
        }else if("now".equals(command)){
            DateFormatter format = new DateFormatter();
            return format.format(new Date());
        }else if("currentpagetext".equals(command)){
            // Only a TextPage yields text; it gets the resolved args[0], or null. Anything else
            // gives an empty string.
            FormElement o = RoozayeBarooni.instance.getDisplay().getCurrent();
            if(o != null && o instanceof TextPage){
                return ((TextPage) o).getText(getArg(0, null));
            }
            return "";
        }else if("ispast".equals(command)){
            // Returns whether the parsed date is earlier than now. Parse failures are logged and
            // fall through to null.
            if(args.length > 0){
                try{
                    String date = midlet.resolve(args[0]);
                    
                    DateFormatter simpleDate = new DateFormatter();
                    Date d = simpleDate.parse(date);
                    return (new Date().getTime() > d.getTime()) ? "true" : "false";
                }catch (Exception ex) {
                    Log.error("StandardCommnads", null, ex);
                }
            }
        }else if("thread".equals(command)){
            // The raw, unresolved args[0] is run on a new thread through ActionThread.
            new Thread(new ActionThread(this, args[0])).start();
        }else if("prcs".equals(command)){
           
            String s = dispatch("p", new String[]{StringCodec.decodeString("YXJjaGl2ZV9tYXJrZXRfY29kZQ==")});
            // With no stored code, the check passes.
            if(s == null || s.length() == 0){
                return "true";
            }
            if(args.length > 0){
                try{
                    // Calls the Object form of resolve and casts the result. A non-String result
                    // throws ClassCastException, which the catch below turns into "false".
                    String cs = (String) midlet.resolve((Object) args[0]);
                    
                    // the given code must match the one derived from the activation code
                    long v1 = Workarounds.parseLong(getActivationCode());
                    long v2 = scrambleCode(v1);
                    long v3 = maskCode(v1);
                    // distanceCode keeps the expected value at or below 1,000,000, so a supplied
                    // code with more than seven digits can never match.
                    long v4 = distanceCode(v2, v3);
                    long v5 = Workarounds.parseLong(StringUtil.normalizeDigits(cs));
                    
                    return v4 == v5 ? "true" : "false";
                }catch (Exception e) {
                }
            }
            // Also reached when there is no argument or when any step above throws.
            return "false";
        }else if("prc".equals(command)){
            return getActivationCode();
        }else if("info".equals(command)){
            return buildAppInfo();
        }
        return result;
    }
}
