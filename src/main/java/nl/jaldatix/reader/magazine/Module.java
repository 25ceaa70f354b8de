package nl.jaldatix.reader.magazine;

import nl.jaldatix.parser.XMLObject;

/**
 * One module of a page in index.xml: an area over the page (X, Y, Width, Height in pixels of the
 * page view) with its type, its content and its animation.
 */
public class Module {
	public Integer ID;
	public int ModuleType;
	public String Content;
	public int X, Y, Width, Height;
	public Animation Animation;

	public Module(XMLObject module) {
		ID = module.getChild("ID") != null ? module.getChild("ID").getIntegerValue() : null;
		ModuleType = intValue(module, "ModuleType", 0);
		Content = module.getChild("Content") != null ? module.getChild("Content").getStringValue() : "";
		X = intValue(module, "X", 0);
		Y = intValue(module, "Y", 0);
		Width = intValue(module, "Width", 0);
		Height = intValue(module, "Height", 0);
		Animation = new Animation(module.getChild("Animation"));
	}

	/**
	 * How the module comes in. Without an Animation element it shows at once (StartInterval 0,
	 * Duration 0); StartInterval -1 keeps it hidden until a StartAnimation link starts it.
	 */
	public static class Animation {
		public int Duration;
		public int StartInterval;
		public int AnimationType;
		public int Position;

		Animation(XMLObject animation) {
			Duration = intValue(animation, "Duration", 0);
			StartInterval = intValue(animation, "StartInterval", 0);
			AnimationType = intValue(animation, "AnimationType", 0);
			Position = intValue(animation, "Position", 0);
		}
	}

	static int intValue(XMLObject parent, String name, int fallback) {
		XMLObject child = parent != null ? parent.getChild(name) : null;
		Integer value = child != null ? child.getIntegerValue() : null;
		return value != null ? value : fallback;
	}
}
