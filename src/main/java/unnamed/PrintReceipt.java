/*
 * Holds receipt text as a list of lines, either split from a string at newlines or taken from a
 * prepared list. getSection returns one copy as plain text, and toString joins all lines with a
 * newline after each.
 */
package unnamed;

import java.util.Vector;

public final class PrintReceipt {
	// receipt lines; "^V" separates copies, "^R" lines are skipped and "^D" is a prefix stripped by getSection
	public Vector<String> lines = null;
	public boolean reprint = false;		
	
	public PrintReceipt(String text)
	{
		Vector<String> list = new Vector<String>();
		int backslashInd;
		
		String s = text;
			
		while (true) {
			// "a\nb\n" gives "a" and "b" with no empty last line, "a\n\nb" keeps the empty middle
			// line, and "" gives one empty line.
			backslashInd = s.indexOf("\n");
			
			if (backslashInd < 0) {
				list.add( s);
				break;
			}
			
			list.add(s.substring(0, backslashInd));
			backslashInd++;
			
			if (backslashInd == s.length()) {
				break;
			}
			
			s=s.substring(backslashInd, s.length());
		}
		
		this.lines = list;
		this.reprint = false;
	}
	
	public PrintReceipt( Vector<String> list,  boolean _reprint) {
		this.lines = list;
		this.reprint = _reprint;
	}
	
	public final String getSection(int num) {
		int i = 0;
		int i1=0;
		String sep = "";
		
		// Any num above 1 returns the second section, never a third; with no "^V", or nothing
		// after the first one, the index resets to 0 and the first section is returned.
		if (num > 1) {
			// skips the first section, up to and including its "^V"
			for (i1 = 0; i1<lines.size() && !lines.get(i1).equals("^V"); i1++) {
			}
			i=i1+1;
			
		}
		
		if (i >= lines.size()) i=0;
		
		while (i<lines.size() && !lines.get(i).equals("^V")) {
			String t=lines.get(i);
			if (t.length()<2 ||!t.substring(0, 2).equals("^R")) {
				if (lines.get(i).equals("^V")) {
					return sep;
				}
				
				if (t.length()>=2 && t.substring(0,2).equals("^D")) {
					sep+=t.substring(2);
				} else sep+=t;
				sep+="\n";
			}
			i++;
		}
		
		
		return sep;		
	}

	@Override
	public final String toString() {
		StringBuilder body = new StringBuilder();
		int count = lines.size();
		for (int i = 0; i < count; i++) {
			body.append(lines.get(i));
			body.append("\n");
		} 
		return body.toString();
	}
}
