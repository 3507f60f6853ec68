package ir.belvovik.toolkit;

import app.script.Command;
import app.script.FormElement;
import app.script.Form;
import app.script.FormValues;
import app.script.HttpListener;
import app.script.HttpRequest;
import app.script.HttpSource;
import app.script.Log;
import app.script.MessageBox;
import app.script.ReceiveCommand;
import app.script.Settings;
import app.script.Sms;
import app.script.SmsListener;
import app.script.SmsMessage;
import app.script.SmsTemplate;
import app.script.StringUtil;
import app.script.TemplateEngine;

import java.util.Enumeration;
import java.util.Hashtable;

import ketabche.RoozayeBarooni;

/**
 * Runs script commands. Arguments are script expressions; some are evaluated at once, others are
 * kept raw as actions to run later.
 */
public class ExtraCommand implements Command {

    private String[] args;

    /**
     * Returns the evaluated argument, or def when index is past the end.
     */
    public String getStringArg(int index, String def) {
        if (args != null && args.length > index) {
            return RoozayeBarooni.instance.evaluate(args[index]);
        }
        return def;
    }

    /**
     * Only a case-insensitive "true" gives true. An evaluation failure falls back to def.
     */
    public boolean getBooleanArg(int index, boolean def) {
        if (args != null && args.length > index) {
            try {
                return RoozayeBarooni.instance.evaluate(args[index]).toLowerCase().equals("true");
            } catch (Exception e) {

            }
        }
        return def;
    }

    @Override
    public Object execute(String command, String[] args) {
        this.args = args;
        Settings p = Settings.getInstance();
        // receivesms arguments: port, command to run, single (stop after one message), remove
        // (take over a port already being listened on).
        if ("receivesms".equals(command)) {
            String port = StringUtil.normalizeNumber(RoozayeBarooni.instance.evaluate(args[0]));
            String receiveCommand = args[1];
            boolean single = false;
            if (args.length > 2 && "true".equals(RoozayeBarooni.instance.evaluate(args[2]))) {
                single = true;
            }
            boolean remove = false;
            if (args.length > 3 && "true".equals(RoozayeBarooni.instance.evaluate(args[3]))) {
                remove = true;
            }
            // 1 stops after one text message; -1 never reaches zero.
            RoozayeBarooni.instance.getSmsManager().listen(single ? 1 : -1, Integer.parseInt(port), new ReceiveCommand(this, receiveCommand, args), remove);
        } else if ("form".endsWith(command)) {
            Form form = RoozayeBarooni.instance.getCurrentForm();
            if (form != null) {
                Hashtable values = FormValues.getValues(form);
                String type = RoozayeBarooni.instance.evaluate(args[0]);
                if ("element".equals(type)) {
                    if (args.length > 1) {
                        String name = RoozayeBarooni.instance.evaluate(args[1]);
                        Object value = values.get(name);
                        return value == null ? "" : value.toString();
                    }
                } else if ("loadcombo".equals(type)) {
                    if (args.length > 2) {
                        String name = RoozayeBarooni.instance.evaluate(args[1]);
                        String text = RoozayeBarooni.instance.evaluate(args[2]);
                        FormValues.loadCombo(form, name, text);
                    }
                } else if ("send".equals(type)) {
                    // Values are joined as "key=value\n" for sms or "key=encoded&" for http, then
                    // sent through a generated sendsms or sendpost action.
                    if (values.size() > 0) {
                        String sendtype = RoozayeBarooni.instance.evaluate(args[1]);
                        if ("sms".equals(sendtype) || "http".equals(sendtype)) {
                            StringBuffer text = new StringBuffer();
                            Enumeration e = values.keys();
                            while (e.hasMoreElements()) {
                                Object key = e.nextElement();
                                text.append(key).append("=");
                                if ("sms".equals(sendtype)) {
                                    text.append(values.get(key)).append("\n");
                                } else if ("http".equals(sendtype)) {
                                    try {
                                        // A value that fails to encode leaves its "key=" with no
                                        // value.
                                        text.append(StringUtil.urlEncode(values.get(key).toString())).append("&");
                                    } catch (Exception e1) {

                                    }
                                }

                            }
                            StringBuffer c = new StringBuffer();
                            if ("sms".equals(sendtype)) {
                                // The fields follow the sendsms argument order: text, number, port
                                // 0, wait message, then the sent, fail and permission actions.
                                c.append("c:sendsms:").append(RoozayeBarooni.instance.escape(text.toString())).append(":");
                                c.append(RoozayeBarooni.instance.evaluate(args[2])).append(":0:");
                            } else if ("http".equals(sendtype)) {
                                c.append("c:sendpost:").append(RoozayeBarooni.instance.escape(text.toString())).append(":");
                                c.append(RoozayeBarooni.instance.encode(args[2])).append(":");
                            }
                            c.append(p.getString("pleasewait")).append("...").append(":");
                            c.append("{c:message1:").append(p.getString("transfer.sent")).append(":3}:");
                            c.append("{c:message1:").append(p.getString("transfer.fail")).append(":3}:");
                            // sendpost runs argument 5 on a reply with no body, which is sent too.
                            c.append("{c:message1:").append(p.getString("sms".equals(sendtype) ? "transfer.permission" : "transfer.sent")).append(":3}");

                            try {
                                RoozayeBarooni.instance.runAction(c.toString());
                            } catch (Exception e1) {
                                Log.error("ExtraCommand", "form send", e1);
                            }
                        } else if ("properties".equals(sendtype)) {
                            // Each form value is stored as a setting; they are all saved once at
                            // the end.
                            Enumeration e = values.keys();
                            while (e.hasMoreElements()) {
                                Object key = e.nextElement();
                                Settings.getInstance().set(key.toString(), values.get(key).toString());
                            }
                            Settings.getInstance().save();
                        }
                    }
                }
            }
        } else if ("sms".equals(command)) {
            FormElement sms;
            // Argument 2 defaults to true, which gives a message element built from arguments 1
            // and 0. False gives a template from argument 0.
            if (getBooleanArg(2, true)) {
                sms = new SmsMessage(getStringArg(1, ""), getStringArg(0, ""));
            } else {
                sms = new SmsTemplate(getStringArg(0, ""));
            }
            RoozayeBarooni.instance.getCurrentScreen().append(sms);
            return "";
        } else if ("sendsms".endsWith(command)) {
            // A missing or empty argument 2 leaves port 0, which sends with no port in the
            // address.
            int port = 0;
            if (args.length > 2) {
                String s = RoozayeBarooni.instance.evaluate(args[2]);
                if (s.length() > 0) {
                    port = StringUtil.parseInt(s);
                }
            }
            MessageBox messageBox = null;
            // A non-empty argument 3 shows a wait box, which the callback closes on sent, error or
            // cancel.
            if (args.length > 3) {
                String arg3 = RoozayeBarooni.instance.evaluate(args[3]);
                if (arg3.length() > 0) {
                    messageBox = new MessageBox(arg3, -1);
                    messageBox.show(RoozayeBarooni.instance.getCurrentScreen());
                }
            }
            String number = RoozayeBarooni.instance.evaluate(args[1]);
            String text = RoozayeBarooni.instance.evaluate(args[0]);
            text = text.replace('\'', ' ');
            Sms sms = new Sms(StringUtil.normalizeNumber(number),
                    text, port, 0, new SmsCallback(args, messageBox));
            RoozayeBarooni.instance.getSmsManager().send(sms);
        } else if ("sendpost".equals(command) || "sendget".equals(command)) {
            MessageBox messageBox = null;
            // A non-empty argument 2 shows a wait box, which the callback closes on any outcome.
            if (args.length > 2) {
                String arg2 = RoozayeBarooni.instance.evaluate(args[2]);
                if (arg2.length() > 0) {
                    messageBox = new MessageBox(arg2, -1);
                    messageBox.show(RoozayeBarooni.instance.getCurrentScreen());
                }
            }
            String url = RoozayeBarooni.instance.evaluate(args[1]);
            String params = RoozayeBarooni.instance.evaluate(args[0]);
            // Only "sendpost" posts; "sendget" passes false.
            HttpRequest data = new HttpRequest(url, params, "sendpost".equals(command), 0, new HttpCallback(args, messageBox));
            RoozayeBarooni.instance.getHttpManager().send(data);
        } else if ("template".equals(command)) {
            try {
                String url = RoozayeBarooni.instance.evaluate(args[0]);
                String template = RoozayeBarooni.instance.evaluate(args[1]);
                // Arguments after the first two go to the renderer. Fewer than two arguments
                // throws before rendering, and the catch logs it.
                String[] templateArgs = new String[args.length - 2];
                System.arraycopy(args, 2, templateArgs, 0, templateArgs.length);
                String s = TemplateEngine.render(new HttpSource(url), templateArgs);

                // Every "#template_url" in the template is replaced by "content\:" followed by the
                // escaped rendered text.
                String action = StringUtil.replace(template, "#template_url", "content\\:" + RoozayeBarooni.instance.escape(s));

                RoozayeBarooni.instance.runAction(action);
            } catch (Exception ex) {
                Log.error("ExtraCommand", "template", ex);
            }
        } else if ("templateloader".equals(command)) {
            try {
                // Arguments 0 and 1 are passed on raw, since the template command evaluates them
                // itself.
                String url = RoozayeBarooni.instance.evaluate(args[2]);
                String s = StringUtil.toString(new HttpSource(url).getData());
                String[] parts = StringUtil.split(s, "\n");
                String[] newParam = new String[parts.length + 2];
                newParam[0] = args[0];
                newParam[1] = args[1];
                for (int i = 0; i < parts.length; i++) {
                    String value = parts[i];
                    // "\\" is set aside while "\n" is unescaped, so a line holding \\n keeps
                    // a backslash followed by n.
                    value = StringUtil.replace(value, "\\\\", "\u0000");
                    value = StringUtil.replace(value, "\\n", "\n");
                    value = StringUtil.replace(value, "\u0000", "\\");
                    newParam[i + 2] = value;
                }
                // The nested call replaces this.args.
                execute("template", newParam);
            } catch (Exception ex) {
                Log.error("ExtraCommand", "templateloader", ex);
            }
        }

        return null;
    }

    /**
     * Actions from the sendsms arguments: 4 is run on sent, 5 is evaluated on error, and 6 is
     * evaluated on cancel, falling back to 5.
     */
    private class SmsCallback implements SmsListener {

        String[] args;
        MessageBox messageBox;

        public SmsCallback(String[] args, MessageBox messageBox) {
            this.args = args;
            this.messageBox = messageBox;
        }

        @Override
        public void onSmsSent(Sms sms) {
            if (messageBox != null) {
                messageBox.close();
            }
            if (args.length > 4) {
                try {
                    RoozayeBarooni.instance.runAction(args[4]);
                } catch (Exception e) {
                    Log.error("ExtraCommand", "smsSent action", e);
                }
            }
        }

        @Override
        public void onSmsError(Sms sms, Throwable t) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                Log.error("ExtraCommand", "smsSendError", t);
                if (args.length > 5) {
                    RoozayeBarooni.instance.evaluate(args[5]);
                }
            } catch (Exception e) {
                // Logs the original send error again, not the exception from the error action.
                Log.error("ExtraCommand", "smsSendError", t);
            }
        }

        @Override
        public void onSmsCancel(Sms sms) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                if (args.length > 6) {
                    RoozayeBarooni.instance.evaluate(args[6]);
                } else if (args.length > 5) {
                    RoozayeBarooni.instance.evaluate(args[5]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "smsSendCancel", ex);
            }
        }

        @Override
        public void onSmsReceived(Sms sms) {

        }

        @Override
        public void onPortOpened(int port) {

        }

        @Override
        public void onPortError(int port, Throwable error) {

        }

        @Override
        public void onPortClosed(int port) {

        }
    }

    /**
     * Argument 3 is run on reply, with "{#http_postback}" replaced by the escaped reply. Argument
     * 4 is evaluated on error. Argument 5 is evaluated on sent, falling back to 4.
     */
    private class HttpCallback implements HttpListener {

        String[] args;
        MessageBox messageBox;

        public HttpCallback(String[] args, MessageBox messageBox) {
            this.args = args;
            this.messageBox = messageBox;
        }

        @Override
        public void onDataError(HttpRequest data, Throwable t) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                Log.error("ExtraCommand", "dataSendError", t);
                if (args.length > 4) {
                    RoozayeBarooni.instance.evaluate(args[4]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "dataSendError action", ex);
            }
        }

        @Override
        public void onDataSent(HttpRequest data) {
            if (messageBox != null) {
                messageBox.close();
            }
            try {
                if (args.length > 5) {
                    RoozayeBarooni.instance.evaluate(args[5]);
                } else if (args.length > 4) {
                    RoozayeBarooni.instance.evaluate(args[4]);
                }
            } catch (Exception ex) {
                Log.error("ExtraCommand", "dataSendError action", ex);
            }
        }

        @Override
        public void onDataReceived(HttpRequest data, byte[] bytes) {
            if (messageBox != null) {
                messageBox.close();
            }
            if (args.length > 3) {
                String reply = StringUtil.toString(bytes);
                String action = StringUtil.replace(args[3], "{#http_postback}", RoozayeBarooni.instance.escape(reply));
                try {
                    RoozayeBarooni.instance.runAction(action);
                } catch (Exception e) {
                    Log.error("ExtraCommand", "dataReceived action", e);
                }
            }
        }
    }
}
