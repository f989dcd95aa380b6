#!/usr/bin/perl
# Stand-in for the PUDGE pipeline's submit script, which hands a job to a cluster queue.
# Run in the service's working directory: it makes a new job folder P##### in wrk/ holding
# "lock", prints its name and returns at once. The job, detached, waits as a queue would, then
# writes one model made from input_txt (its label, then one line a residue) into models/ and
# only then removes "lock". The config file argument is not read.
use strict;
use warnings;
use FindBin;
use POSIX qw(setsid);

my %names = (A => 'ALA', R => 'ARG', N => 'ASN', D => 'ASP', C => 'CYS', Q => 'GLN', E => 'GLU',
	G => 'GLY', H => 'HIS', I => 'ILE', L => 'LEU', K => 'LYS', M => 'MET', F => 'PHE', P => 'PRO',
	S => 'SER', T => 'THR', W => 'TRP', Y => 'TYR', V => 'VAL');

open(my $in, '<', 'input_txt') or die "no input_txt: $!\n";
my ($label, @sequence) = <$in>;
close($in);
chomp($label);
$label =~ s/^>//;
my @residues = grep { /\S/ } split(//, uc(join('', @sequence)));

my $wrk = "$FindBin::Bin/../wrk";
opendir(my $dir, $wrk) or die "no $wrk: $!\n";
my ($last) = sort { $b <=> $a } map { /^P(\d{5})$/ ? $1 : () } readdir($dir);
closedir($dir);
my $name = sprintf("P%05d", ($last || 0) + 1);
$name++ until mkdir("$wrk/$name");
my $job = "$wrk/$name";
open(my $lock, '>', "$job/lock") or die "no lock: $!\n";
close($lock);
print("queued job $name\n");

defined(my $pid = fork()) or die "fork: $!\n";
exit(0) if $pid;
setsid();
open(STDIN, '<', '/dev/null');
open(STDOUT, '>', '/dev/null');
open(STDERR, '>', '/dev/null');
sleep(4);
mkdir("$job/models");
open(my $model, '>', "$job/models/model.txt") or die;
print $model "$label\n";
for my $i (0 .. $#residues) {
	printf $model "%d %s %s\n", $i + 1, $residues[$i], $names{$residues[$i]} || 'UNK';
}
close($model);
unlink("$job/lock");
